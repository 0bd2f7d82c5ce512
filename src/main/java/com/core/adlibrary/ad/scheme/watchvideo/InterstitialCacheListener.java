package com.core.adlibrary.ad.scheme.watchvideo;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * Single callback receiving the configuration of an interstitial that has been cached.
 */
public interface InterstitialCacheListener {

    void onCache(AdInstanceConfiguration adInstanceConfiguration);
}
