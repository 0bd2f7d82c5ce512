package app.main.core.base.mvp.modules.ad.nativead.loader.model;

/**
 * Clicks and impressions of a shown native ad, with the ad type code.
 */
public interface NativeAdListener {
    void onAdClicked(int adType, NativeAdData ad);

    void onAdImpression(int adType, NativeAdData ad);
}
