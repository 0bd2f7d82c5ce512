/*
 * Shows native ads of provider type 34 for a caller. showAd builds an AdMobNativeShowcaseView for
 * the given activity and starts its load. The inner AdMobNativeListener turns the view's callbacks
 * into AdRequestCallback calls, plus analytics and reporting. The caller should set the listener
 * and placement before showAd, because the placement is copied into the view when it is created
 * and is read again by every reporting method. Errors and a null activity reach the listener as
 * onRequestFailed(34), a click as onRequestDelayed(34), and a ready ad as onRequestSuccess with
 * the view.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import app.adreport.AdReportingManager;
import app.ad.util.AdUtils;
import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import app.ad.NativeAdManager;

public class AdMobNativeManager implements AdShowController {

    public Context context;

    public int adType;

    public AdRequestCallback adListener;

    /**
     * Stays -1 until setPlacement is called; it is passed to the showcase view and into every
     * tracked event.
     */
    public int placement = -1;

    public AdMobNativeManager(Context context, int type) {
        this.context = context;
        this.adType = type;
    }

    public void init() {
        TZLog.i("AdMobNativeManager", "init begin");
    }

    @Override
    public void setAdListener(AdRequestCallback listener) {
        this.adListener = listener;
    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    @Override
    public void showAd(Activity activity) {

        // The activity replaces the context given to the constructor, so a null activity takes the
        // failure branch even if the constructor received a context.
        this.context = activity;

        TZLog.i("AdMobNativeManager", "showAd activity = " + context);

        if (context != null) {
            // A fresh view and listener are built on each call. The listener reads the outer
            // adListener and placement when a callback fires, so setter calls made after showAd
            // still affect pending callbacks.
            AdMobNativeShowcaseView adMobNativeShowcaseView = new AdMobNativeShowcaseView(context, adType, new AdMobNativeListener());
            adMobNativeShowcaseView.setPlacement(placement);
            adMobNativeShowcaseView.loadNextAd();

        } else {
            if (adListener != null) {
                adListener.onRequestFailed(34);
            }
        }
    }

    public class AdMobNativeListener implements ShowcaseAdListener{

        @Override
        public void onNoAd(int adProviderType) {

        }

        @Override
        public void onError(String errorMessage) {

            TZLog.i("AdMobNativeManager", "showAd onError:" + errorMessage);

            Activity activity = DTApplication.getInstance().getCurrentActivity();
            if (adListener != null) {
                adListener.onRequestFailed(34);
            }
        }

        @Override
        public void onAdReady(Object nativeAd, ShowcaseAdView showcaseAdView) {
            NativeAd nativeAdLocal = (NativeAd) nativeAd;
            handleAdLoaded(nativeAdLocal, showcaseAdView);
        }

        @Override
        public void onAdClicked(Object nativeAd) {

            NativeAd nativeAdLocal = (NativeAd) nativeAd;
            handleAdClicked(nativeAdLocal);
        }

        @Override
        public void onAdExpired(Object nativeAd) {
            // An expiry goes through the same reporting path as an impression.
            NativeAd nativeAdLocal = (NativeAd) nativeAd;
            handleImpression(nativeAdLocal);
        }

        public void handleAdClicked(NativeAd nativeAd) {

            TZLog.i("AdMobNativeManager", "showAd onAdClicked");
            // Placements 38 and 39 are left out of this category event only; the tracker event and
            // the click report below still run for them.
            if (placement != 38 && placement != 39){
                AdEventReporter.reportEvent("adNativeCategory", "click", AdEventReporter.buildAdPlacementTag(34, "" + placement));
            }
            if (adListener != null) {
                // A click is passed on as a delay, not a failure; NonincentiveAdShowManager's
                // listener answers it by calling showNextAd after 500 ms.
                adListener.onRequestDelayed(34);
            }
            GaTracker.getInstance().sendRoutedEvent("admob_native",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0L);

            if (nativeAd != null) {
                AdReportingManager.getInstance().saveClick(34, placement,
                        AdUtils.getHeadline(nativeAd), "", "");
            }

        }

        public void handleImpression(NativeAd nativeAd) {
            TZLog.i("AdMobNativeManager", "showAd onImpression mPlacement = " + placement);

            if (placement != 38 && placement != 39){
                AdEventReporter.reportEvent("adNativeCategory", "impression", AdEventReporter.buildAdPlacementTag(34, "" + placement));
            }

            GaTracker.getInstance().sendRoutedEvent("admob_native",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_impression", "", 0L);

            if (nativeAd != null) {
                AdReportingManager.getInstance().saveImpression(34, placement,
                        nativeAd.getHeadline().toString(), "", "");
            }

            // Records 34 as the provider of the most recent impression, after all reporting for it
            // is done.
            NativeAdManager.setRecentImpressionAdProviderType(34);
        }

        public void handleAdLoaded(NativeAd nativeAd, ShowcaseAdView adView) {
            if (adListener != null) {
                adListener.onRequestSuccess(adView);
            }
        }
    }

}
