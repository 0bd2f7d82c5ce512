/*
 * Native ad wrapper built on ADCom. Callers attach fetch and event listeners, fetch ads, take the
 * next NativeAdInfo, and bind or unbind the views that display it. Expandable and collapsible
 * views are tied in as pairs.
 */
package me.core.app.im.adinterface;

import android.app.Activity;
import android.view.View;

public interface NativeAd extends ADCom {

    void setNativeAdFetchListener(NativeAdFetchListener listener);

    void setNativeAdEventListener(NativeAdEventListener listener);

    //广告的布局
    void setTrackingView(View interstitialView);

    //移除广告
    void removeTrackingView(View interstitialView);

    NativeAdInfo getNextAdInfo();

    void destroyAllAds();

    void fetchAd();

    void fetchAd(NativeAdFetchListener fetchListener);

    void setExpandableTrackingView(View expandable, View expandedView);

    void setCollapsableTrackingView(View collapse, View collapsedView);

    /**
     * Declares a single value, Interstitial.
     */
    enum NativeAdType {
        Interstitial
    }

    void resetNativeAds(Activity tzimAct, NativeAdFetchListener listener);

    /**
     * Reports how many ads are prefetched as an int.
     */
    public int getPrefetchedAdsSize();
}
