/*
 * Receives a ready native ad, or an error message, from deliverNextAd.
 */
package app.ad.facebook;

import com.facebook.ads.NativeAd;

public interface NativeAdCallback {
    void onNativeAdReady(NativeAd ad);
    void onAdLoadError(String msg);
}
