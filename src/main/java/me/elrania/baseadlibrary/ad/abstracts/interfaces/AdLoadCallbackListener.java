package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

public interface AdLoadCallbackListener {
    void onAdLoadStart(AdInstanceConfiguration adInstanceConfiguration);

    void onAdLoadError(ErrorMsg errorMsg);

    void onAdLoadReceived(AdInstanceConfiguration adInstanceConfiguration);

    void onAdLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration);
}
