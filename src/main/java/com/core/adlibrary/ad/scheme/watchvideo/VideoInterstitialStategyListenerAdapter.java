package com.core.adlibrary.ad.scheme.watchvideo;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public abstract class VideoInterstitialStategyListenerAdapter implements VideoInterstitialStategyListener {
    @Override
    public void onAdAllStartLoading() {
    }

    @Override
    public void onAdStartLoading(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdCached(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdLoadError(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdShowing(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdPlayError(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdComplete(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdClosed(AdInstanceConfiguration config) {
    }

    @Override
    public void onAdAllFailed() {
    }
}
