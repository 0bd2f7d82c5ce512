package me.elrania.baseadlibrary.config.abstracts;

import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;

/**
 * Progress of one load-and-play round run by the proxy manager over its ad instances.
 */
public interface AdInstanceConfigManagerCallBack {
    void onAdsLoadStart();

    void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData data);

    void onAdsPlayStart();

    void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData data);
}
