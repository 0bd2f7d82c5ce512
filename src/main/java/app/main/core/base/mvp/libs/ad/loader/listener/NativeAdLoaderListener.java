package app.main.core.base.mvp.libs.ad.loader.listener;

/**
 * Events of a native ad loader, with the network's ad object.
 */
public interface NativeAdLoaderListener {
    /** Returns false when the ad was not taken. */
    boolean onAdFetched(Object ad);

    void onAdFailed(Object ad);

    void onAdClicked(Object ad);

    void onAdImpression(Object ad);
}
