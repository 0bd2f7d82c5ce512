/*
 * Callbacks for a native ad being loaded, shown, clicked or failing to load.
 */
package app.ad.admob;

import com.google.android.gms.ads.nativead.NativeAd;

public interface AdEventListener {
    void onAdLoaded(NativeAd ad);

    public void onAdImpression(NativeAd ad);

    public void onAdClicked();

    public void onAdLoadError(String msg);
}
