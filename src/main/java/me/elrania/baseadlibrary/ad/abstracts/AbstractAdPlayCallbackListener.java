package me.elrania.baseadlibrary.ad.abstracts;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

public abstract class AbstractAdPlayCallbackListener implements AdPlayCallbackListener {
    @Override
    public void onAdPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onAdPlaySucceeded(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onAdPlayError(ErrorMsg errorMsg) {
    }

    @Override
    public void onAdOpened(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onAdEnded(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
    }
}
