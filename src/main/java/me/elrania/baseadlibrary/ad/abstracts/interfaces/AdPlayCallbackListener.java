package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

public interface AdPlayCallbackListener {
    void onAdPlayStart(AdInstanceConfiguration adInstanceConfiguration);

    void onAdPlaySucceeded(AdInstanceConfiguration adInstanceConfiguration);

    void onAdPlayError(ErrorMsg errorMsg);

    void onAdOpened(AdInstanceConfiguration adInstanceConfiguration);

    void onAdClosed(AdInstanceConfiguration adInstanceConfiguration);

    void onAdEnded(AdInstanceConfiguration adInstanceConfiguration);

    void onAdClick(AdInstanceConfiguration adInstanceConfiguration);
}
