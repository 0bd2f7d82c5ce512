/*
 * Callback for native ad results per ad type, plus an end-of-list signal.
 */
package app.ad.loader;

import ads3.NativeAdData;

public interface NativeAdLoadCallback {

    public void onAdLoaded(int adType, NativeAdData nativeAd);

    public void onAdLoadError(int adType);

    public void onAllLoaded();
}
