/*
 * Callbacks a showcase ad view uses to report ready, clicked, expired, failed or missing ads.
 */
package me.core.app.im.ad;

public interface ShowcaseAdListener {
    void onAdReady(Object ad, ShowcaseAdView adView);

    void onAdClicked(Object ad);

    void onAdExpired(Object ad);

    void onError(String errorCode);

    // 0: no ad yet.
    void onNoAd(int type);
}
