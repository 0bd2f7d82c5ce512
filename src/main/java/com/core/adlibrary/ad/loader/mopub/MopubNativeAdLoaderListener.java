/*
 * Callback contract for one native ad load: success delivers a MopubNativeCustomData, failure
 * delivers a message string.
 */
package com.core.adlibrary.ad.loader.mopub;

import com.core.adlibrary.ad.loader.base.INativeAdLoaderListenerBase;

public interface MopubNativeAdLoaderListener extends INativeAdLoaderListenerBase {

    void onAdLoadSuccess(MopubNativeCustomData customData);

    void onAdLoadError(String msg);
}
