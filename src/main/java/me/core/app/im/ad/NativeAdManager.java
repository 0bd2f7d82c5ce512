/*
 * Each showAd call creates a FacebookNativeAdView with a fresh NativeAdListener2. That listener
 * turns the view's callbacks into calls on the AdRequestCallback and into analytics, reporting and
 * offer-wall records. It reads adListener and placement from this object each time a callback
 * fires, so values set after showAd still apply to later callbacks. The provider code 39 is passed
 * with every failure, delay and record.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.Calendar;

import app.adreport.AdReportingManager;
import app.stats.GaTracker;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * Shows a Facebook native ad and reports its clicks and impressions.
 */

public class NativeAdManager implements AdShowController {

    public Context context;
    /**
     * Stays -1 until setPlacement is called, and that value is what the click and impression
     * reports carry.
     */
    public int placement = -1;
    public AdRequestCallback adListener;
    public boolean shown = false;
    public int adType;

    public NativeAdManager(Context context, int adType) {
        this.context = context;
        this.adType = adType;
    }

    @Override
    public void setAdListener(AdRequestCallback adRequestCallback) {
        TZLog.i("LSNativeManager", "setListener set ad listener");
        adListener = adRequestCallback;
    }

    public void init() {
        TZLog.i("LSNativeManager", "LSNativeManager init begin");
    }


    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }


    @Override
    public void showAd(Activity activity) {

        // The passed activity replaces the constructor context and is what the ad view is built
        // with; a null activity leaves context null.
        this.context = activity;

        if (activity != null) {

            FacebookNativeAdView facebookAdView = new FacebookNativeAdView(context, adType, new NativeAdListener2(), placement);
            facebookAdView.tryLoadAd();

        } else {
            // Without an activity no view is created, and the listener gets onRequestFailed(39) at
            // once.
            if (adListener != null) {
                adListener.onRequestFailed(39);
            }
        }

    }


    public class NativeAdListener2 implements ShowcaseAdListener {

        @Override
        public void onAdClicked(Object ad) {
            // Each callback casts the ad object to a Facebook NativeAd, so the view must pass one
            // or the cast throws.
            handleClick((NativeAd) ad);
        }

        @Override
        public void onAdReady(Object ad, ShowcaseAdView adView) {
            handleLoad((NativeAd) ad, adView);
        }

        /**
         * Nothing is passed on here, so adListener gets neither success nor failure in this case.
         */
        @Override
        public void onNoAd(int code) {

        }

        @Override
        public void onAdExpired(Object ad) {
            handleImpression((NativeAd) ad);
        }


        public void handleClick(NativeAd adObj) {
            TZLog.i("LSNativeManager", "onAdClicked mPlacement = " + placement);
            // Placements 38 and 39 skip the category event. Any other, such as 5, is reported with
            // a tag built from provider 39 and "5".
            if (placement != 38 && placement != 39) {
                String tag = AdEventReporter.buildAdPlacementTag(39, "" + placement);
                AdEventReporter.reportEvent("adNativeCategory", "click", tag);
            }

            if (adListener != null) {
                // A click reaches the listener as onRequestDelayed, not as a success or failure.
                adListener.onRequestDelayed(39);
            }
            DTSuperOfferWallObject data = new DTSuperOfferWallObject();

            data.setName(adObj.getAdvertiserName());
            // Offer id and md5 name are both the MD5 of the advertiser name, so clicks on ads from
            // one advertiser map to the same offer id. Unlike in handleImpression, adObj must not
            // be null here.
            data.setOfferId(SuperOfferwallUtils.computeMd5(adObj.getAdvertiserName()));
            data.setPackageName("");
            data.setMd5Name(SuperOfferwallUtils.computeMd5(adObj.getAdvertiserName()));

            data.setOffertype(1);
            data.setAdProviderType(39);
            data.setFromPlacement(placement);

            data.setDetail(adObj.getAdBodyText());

            data.setCompletedOffer(false);
            data.setRepeatOffer(false);

            Calendar calendar = Calendar.getInstance();
            data.setClickedTime(calendar.getTimeInMillis());

            AppWall.getInstance().recordClickedOffer(data);
            GaTracker.getInstance().sendRoutedEvent("facebook_native",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked",
                    "1", 0);
            AdReportingManager.getInstance().saveClick(39, placement, adObj.getAdvertiserName(), "", "");
        }

        public void handleLoad(NativeAd adObj, ShowcaseAdView adView) {
            TZLog.i("LSNativeManager", "onAdLoaded ad = " + adObj + " ; mPlacement = " + placement);
            if (adListener != null) {
                adListener.onRequestSuccess(adView);
            }
        }

        public void handleImpression(NativeAd adObj) {
            TZLog.i("LSNativeManager", "onImpression mPlacement = " + placement);

            if (placement != 38 && placement != 39) {
                String tag = AdEventReporter.buildAdPlacementTag(39, "" + placement);
                AdEventReporter.reportEvent("adNativeCategory", "impression", tag);
            }
            GaTracker.getInstance().sendRoutedEvent("facebook_native",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_impression",
                    "", 0);
            // A null ad still produces both analytics events; only the saved impression needs the
            // advertiser name.
            if (null != adObj) {
                AdReportingManager.getInstance().saveImpression(39, placement, adObj.getAdvertiserName(), "", "");
            }
            // This is the class of the same name in app.ad, not this one; it records provider 39
            // as the latest impression.
            app.ad.NativeAdManager.setRecentImpressionAdProviderType(39);
        }


        @Override
        public void onError(String msg) {
            TZLog.i("LSNativeManager", "onError:" + msg + " ; mPlacement = " + placement);
            if (adListener != null) {
                adListener.onRequestFailed(39);
            }
        }

    }


}
