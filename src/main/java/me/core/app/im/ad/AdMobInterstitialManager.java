/*
 * Drives a single Google Mobile Ads interstitial behind the InterstitialAD interface. init stores
 * the activity and the ad unit id from the "appId" map entry, builds the AdRequest and initializes
 * MobileAds. showInterstitial goes to showAd, which either shows an ad that has already loaded or
 * calls loadAd. The load callback then shows the ad, or keeps it when preloading. loadStatus, the
 * listener and the cancel flag are shared between these paths. The listener gets code 28 on
 * success or failure. Most lifecycle methods do nothing.
 */
package me.core.app.im.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.adinterface.AdNotifier;
import me.core.app.im.adinterface.InterstitialAD;
import me.core.app.im.adinterface.InterstitialEventListener;
import me.core.app.im.appwall.entity.AdmobInterstitialLoadEvent;
import me.core.app.im.util.ActivityUtil;
import me.syvovik.app.im.log.TZLog;

public class AdMobInterstitialManager implements InterstitialAD {

    /**
     * Holds the last loaded ad. It is set in onAdLoaded and cleared on load failure or deInit.
     */
    public InterstitialAd interstitialAd;
    public Activity activity;
    public InterstitialEventListener eventListener;
    public String appId;
    /**
     * Guards only isCanceled, through isCanceled() and setCanceled().
     */
    public Object lock = new Object();
    public boolean isCanceled = false;
    public boolean isShowing = false;
    /**
     * When true, a load that finishes without a pending show request keeps the ad at loadStatus 2
     * for a later showAd.
     */
    public boolean needPreLoad = false;
    public boolean isRequestShowing = false;
    public AdRequest adRequest;
    public int loadStatus = 0; //0:默认  1：正在加载 2：加载完毕 3:加载失败


    @Override
    public void showInterstitial(Activity activity, int placement) {
        showAd();
    }

    @Override
    public void setPlacement(int placement) {

    }

    @Override
    public boolean showOffers(Activity activity) {
        return false;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public boolean showVideo(Activity activity) {
       return false;
    }

    @Override
    public void setAdNotifier(AdNotifier adNotifier) {

    }

    @Override
    public void init(Activity activity, String s, AdNotifier adNotifier, HashMap map) {
        TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager init");
        // The map must contain a String under "appId". loadAd passes it as the ad unit id to
        // InterstitialAd.load.
        appId = (String) map.get("appId");
        this.activity = activity;
        if(null == adRequest) {
            adRequest = new AdRequest.Builder().build();
        }
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
    public void deInit(Activity activity) {
        TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager deInit");
        // Clears the request, ad and listener and returns loadStatus to 0, but keeps activity and
        // appId, so loadAd can still issue a request afterwards.
        adRequest = null;
        interstitialAd = null;
        eventListener = null;
        loadStatus = 0;
    }

    @Override
    public void reset() {
        setCanceled(false);
        isShowing = false;
    }
    public final boolean isCanceled() {
        synchronized(lock) {
            return isCanceled;
        }
    }
    @Override
    public void cancel() {
        setCanceled(true);
        isShowing = false;
    }

    @Override
    public boolean isVideoAvailable() {
        // Always reports true, whatever the load state is.
        return true;
    }

    public final void setCanceled(boolean canceled) {
        synchronized(lock) {
            isCanceled = canceled;
        }
    }

    @Override
    public void setEventListener(InterstitialEventListener eventListener){
       this.eventListener = eventListener;
    }

    /**
     * Skips only when an ad is already loaded (status 2). While a load is still in flight (status
     * 1), it issues another request. loadStatus is set to 1 right after the request is issued, and
     * the later callback overwrites it with 2, 0 or 3.
     */
    public void loadAd() {
        if (loadStatus != 2) {
            TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager loadAd mInterstitialAd = " + interstitialAd);
            if (null != activity) {
                if(null == adRequest) {
                    adRequest = new AdRequest.Builder().build();
                }
                InterstitialAd.load(activity, appId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager ad failed");
                                if (eventListener != null) {
                                    eventListener.onResponseFailed(28);
                                    // The listener is dropped after a failure, so a later success
                                    // does not reach it unless setEventListener is called again.
                                    eventListener = null;
                                }
                                interstitialAd = null;
                                loadStatus = 3;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager ad loaded mInterstitialAd = " + interstitialAd);
                                loadStatus = 2;
                                if (ActivityUtil.isTopActivity("AppWallActivity")) {
                                    EventBus.getDefault().post(new AdmobInterstitialLoadEvent(true));
                                }

                                TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager onAdLoadad mIsRequestShowing = " + isRequestShowing);
                                // The ad is shown at once unless it was preloaded with no show
                                // request yet, or the flow was canceled. For example, needPreLoad
                                // false shows it immediately, while needPreLoad true with
                                // isRequestShowing false leaves it cached at status 2.
                                if (!(needPreLoad && !isRequestShowing) && !isCanceled()) {
                                    if(eventListener != null){
                                        eventListener.onResponseSuccessful(28);
                                    }
                                    // Resetting to 0 before showing makes the next showAd or
                                    // loadAd fetch a fresh ad instead of reusing this one.
                                    loadStatus = 0;
                                    interstitialAd.show(activity);
                                }
                            }
                        });
            }
            loadStatus = 1;
        }
    }
    /**
     * Without preloading, this always loads. With preloading, status 2 shows the cached ad
     * immediately, status 1 calls loadAd again and returns, and status 0 or 3 loads.
     */
    public final void showAd() {
        TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager showAd  mLoadStatus = " + loadStatus + "   mNeedPreLoad = " + needPreLoad);
        // Marks that a show is wanted, so a preload that finishes later will display the ad
        // instead of keeping it.
        isRequestShowing = true;
        boolean needLoad = true;
        if (needPreLoad) {
            if (loadStatus != 0 && loadStatus != 3) {
                if (loadStatus == 2) {
                    needLoad = false;
                } else {
                    // still loading: request again without the "need load" log
                    loadAd();
                    return;
                }
            }
        }
        if (needLoad) {
            TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager showAd need load");
            loadAd();
        } else {
            TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager showAd isCanceled = " + isCanceled());
            if (!isCanceled()) {
                TZLog.i("AdMobInterstitialManager", "AdMobInterstitialManager showAd quickly");
                if (eventListener != null) {
                    eventListener.onResponseSuccessful(28);
                }
                loadStatus = 0;
                this.interstitialAd.show(activity);
            }
        }
    }



}
