/*
 * Adapts the ad show controller interface to AppNextAdView. showAd stores the activity as the
 * context, creates a new view for each call with adType, placement and an inner Listener, and
 * starts loading; without an activity it reports failure code 27. The inner Listener maps view
 * events to the request callback: ready becomes onRequestSuccess, an expired view becomes
 * impression tracking, a click becomes onRequestDelayed plus tracking, and an error becomes
 * onRequestFailed.
 */
package ads.appnext;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.adreport.AdReportingManager;
import app.stats.GaTracker;
import me.core.app.im.ad.AdRequestCallback;
import me.core.app.im.ad.AdShowController;
import me.core.app.im.ad.ShowcaseAdListener;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

public class AppNextManager implements AdShowController {
    /**
     * Stays -1 until setPlacement is called; the value is copied into each new view in showAd.
     */
    public int placement = -1;

    public Context context;
    public AdRequestCallback listener;
    public int adType;

    public AppNextManager(Context context, int adType) {
        this.context = context;
        this.adType = adType;
    }

    @Override
    public void setAdListener(AdRequestCallback listener) {
        TZLog.i("AppNextManager", "setListener set ad listener");
        this.listener = listener;
    }

    /**
     * Only logs; no setup is required before showAd.
     */
    public void init() {
        TZLog.i("AppNextManager", "PubNativeManager init begin");

    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    @Override
    public void showAd(Activity activity) {
        // The passed activity replaces any earlier context, and it is also the context the error
        // toast uses.
        this.context = activity;
        TZLog.i("AppNextManager", "showAd activity = " + this.context);
        if (this.context != null) {
            // A fresh view per call still shares the static offer cache, so offers fetched by an
            // earlier view are reused here.
            AppNextAdView showcaseAppNextAdView = new AppNextAdView(this.context, adType, new Listener());
            // The placement is copied now, so a later setPlacement does not change this view's
            // request type, although the Listener reads placement anew at each event.
            showcaseAppNextAdView.setPlacementId(placement);
            showcaseAppNextAdView.loadAds();
        } else {
            if (listener != null) {
                listener.onRequestFailed(27);
            }
        }
    }

    public static Context getContext(AppNextManager manager) {
        return manager.context;
    }

    public static AdRequestCallback getListener(AppNextManager manager) {
        return manager.listener;
    }

    public static int getPlacement(AppNextManager manager) {
        return manager.placement;
    }

    /**
     * Reads the outer listener and placement at each callback, so changes made after showAd still
     * apply to events.
     */
    public class Listener implements ShowcaseAdListener {

        @Override
        public void onAdClicked(Object ad) {
            handleClick((DTSuperOfferWallObject) ad);
        }

        public void handleLoaded(DTSuperOfferWallObject adData,ShowcaseAdView nativeAd) {
            TZLog.i("AppNextManager", "onAdLoaded ad = " + adData + " ; mPlacement = " + placement);
            AdRequestCallback callback = listener;
            if (callback != null) {
                callback.onRequestSuccess(nativeAd);
            }
        }

        /**
         * Ignored, so a caller whose view runs out of showable offers receives no callback at all.
         */
        @Override
        public void onNoAd(int reason) {
        }

        @Override
        public void onAdReady(Object ad,ShowcaseAdView nativeAd) {
            handleLoaded((DTSuperOfferWallObject)ad,nativeAd);
        }

        @Override
        public void onAdExpired(Object ad) {
            handleImpression((DTSuperOfferWallObject) ad);
        }

        public void handleImpression(DTSuperOfferWallObject adData) {
            TZLog.i("AppNextManager", "onImpression mPlacement = " + placement);
            GaTracker.getInstance().sendRoutedEvent("app_next",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_impression", "", 0L);

            // The tracker event is always sent, but the stored impression record needs a non-null
            // offer for its name.
            if (adData != null) {
                AdReportingManager.getInstance().saveImpression(38,
                        placement, adData.getName(), "", "");
            }
        }

        public void handleClick(DTSuperOfferWallObject adData) {
            TZLog.i("AppNextManager", "onAdClicked mPlacement = " + placement);
            AdRequestCallback callback = listener;
            if (callback != null) {
                // A click is reported to the callback as a delayed request with the fixed code 38,
                // before any tracking is done.
                callback.onRequestDelayed(38);
            }

            GaTracker.getInstance().sendRoutedEvent("app_next",
                    BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0L);
            if (adData != null) {
                AdReportingManager.getInstance().saveClick(38,
                        placement, adData.getName(), "", "");
            }
        }

        @Override
        public void onError(String errorMessage) {
            TZLog.i("AppNextManager", "onError:" + errorMessage + " ; mPlacement = " + placement);
            // The toast appears only in debug builds and only when the error arrives on the main
            // thread.
            if (TZLog.DBG) {
                if (context != null && Looper.getMainLooper() == Looper.myLooper()) {
                    Toast.makeText(context, "show Pubnative onError:" + errorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }

            AdRequestCallback callback = listener;
            if (callback != null) {
                callback.onRequestFailed(38);
            }
        }
    }

}
