/*
 * Notified either with the configuration of a cached interstitial or, instead, of a timeout.
 */
package com.core.adlibrary.ad.scheme.watchvideo;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public interface GetInterstitialAdListener {
    void onCache(AdInstanceConfiguration adInstanceConfiguration);

    void onTimeout();
}
