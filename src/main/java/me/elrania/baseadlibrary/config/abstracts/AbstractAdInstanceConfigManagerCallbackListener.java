package me.elrania.baseadlibrary.config.abstracts;

import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;

public abstract class AbstractAdInstanceConfigManagerCallbackListener implements AdInstanceConfigManagerCallBack {
    @Override
    public void onAdsLoadStart() {
    }

    @Override
    public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData data) {
    }

    @Override
    public void onAdsPlayStart() {
    }

    @Override
    public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData data) {
    }
}
