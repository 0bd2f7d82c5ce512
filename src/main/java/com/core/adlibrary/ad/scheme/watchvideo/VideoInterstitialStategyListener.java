package com.core.adlibrary.ad.scheme.watchvideo;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * What a strategy manager reports about its ads.
 */
public interface VideoInterstitialStategyListener {
    void onAdAllStartLoading();

    void onAdStartLoading(AdInstanceConfiguration config);

    void onAdCached(AdInstanceConfiguration config);

    void onAdLoadError(AdInstanceConfiguration config);

    void onAdShowing(AdInstanceConfiguration config);

    void onAdPlayError(AdInstanceConfiguration config);

    void onAdComplete(AdInstanceConfiguration config);

    void onAdClosed(AdInstanceConfiguration config);

    default void onAdClick(AdInstanceConfiguration config) {
    }

    /** No ad could be loaded and played. */
    void onAdAllFailed();
}
