/*
 * Gates ad display for the app through one lazily created shared instance that holds three pieces
 * of state: adEnabled, canOpenAd and a cached adScene id. canOpenAd is driven by an activity
 * lifecycle listener that registerAppLifeListener installs. setCanOpenAd forces canOpenAd to true
 * unless the remote common config's canOpenAdState is BOOL.TRUE. preloadAd resolves the scene once
 * through getAdSceneId and then warms either the AdMob or the Facebook native loader. hasAdData
 * and clearNativeAdListeners read from and detach those same two loaders.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;

import java.util.ArrayList;
import java.util.List;

import app.ad.admob.AdMobNativeAdLoader;
import app.ad.util.AdUtils;
import app.ad.facebook.FbNativeAdLoader;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.RedeemCodeActivity;
import me.core.app.im.appwall.AppWallActivity;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.event.CallEndRefreshAdEvent;
import me.core.app.im.event.FlurryNativeListenerSetNullEvent;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilCredit;
import me.syvovik.app.im.log.TZLog;

public class AdControlManager {
    public final String tag = "AdControlManager";
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly built
     * object to another thread.
     */
    public volatile static AdControlManager instance;

    /**
     * Read by canShowVideoAd. Turning it on through setAdEnabled also posts a refresh event.
     */
    public boolean adEnabled = true;
    public boolean canOpenAd = true;
    /**
     * Zero means the scene is not resolved yet. preloadAd fills it from getAdSceneId and keeps any
     * non-zero value for later calls.
     */
    public int adScene = 0;

    /**
     * True only with at most one active private number and credit type 2. For example, one number
     * with type 2 gives true, while two numbers or any other type give false.
     */
    public static boolean isFreeCreditUser() {
        int activePhoneCount = PrivatePhoneNumberManager.getInstance().countActiveNumbers();
        int creditType = SharedPreferencesUtilCredit.getCreditType();
        if (activePhoneCount <= 1 && creditType == 2) {
            return true;
        }
        return false;
    }

    public static AdControlManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AdControlManager.class) {
                if (instance == null) {
                    instance = new AdControlManager();
                }
            }
        }
        return instance;
    }

    public boolean canShowVideoAd(int adId){
        // Both the local switch and the per-id rule in VideoInterstitialConfig must allow the ad.
        return adEnabled && VideoInterstitialConfig.getInstance().canUseAd(adId);
    }


    public boolean isCanOpenAd() {
        return canOpenAd;
    }

    public int getAdSceneId() {
        // Returns 0 when the recent list is null or empty, or when the merged list is empty.
        List<Integer> recentAdList = NonIncentiveAdListManager.getInstance().getRecentAdList();
        if (recentAdList != null && recentAdList.size() > 0){
            // mergeLists receives a copy, not the list object that NonIncentiveAdListManager
            // returned.
            List<Integer> selectList = new ArrayList<>(recentAdList);
            List<Integer> adList = AdUtils.mergeLists(NonIncentiveAdListManager.getInstance().getAdListForPlacement(16), selectList);
            if (adList.size() > 0){
                // The first entry of the merge of placement 16's list with the recent ads becomes
                // the scene id.
                return adList.get(0);
            }
        }
        return 0;
    }

    public boolean hasAdData() {
        // True when either native loader holds at least one cached ad.
        return AdMobNativeAdLoader.shared().getCacheSize() > 0 || FbNativeAdLoader.getInstance().getCachedAdCount() > 0;
    }

    public boolean isAdAvailable() {
        return true;
    }

    public void preloadAd() {
        // When getAdSceneId returns 0, adScene stays 0, so the lookup runs again on the next call.
        if (adScene == 0) {
            adScene = getAdSceneId();
        }
        switch (adScene) {
            // Scene 28 starts the AdMob loader and scene 39 the Facebook loader, each only when
            // its cache is empty. Any other scene loads nothing.
            case 28:
                if (AdMobNativeAdLoader.shared().getCacheSize() == 0) {
                    AdMobNativeAdLoader.shared().init(DTApplication.getInstance());
                }
                break;
            case 39:
                if (FbNativeAdLoader.getInstance().getCachedAdCount() == 0) {
                    FbNativeAdLoader.getInstance().start(DTApplication.getInstance());
                }
                break;
        }
    }


    public void updateIndependenceAdConfig() {
        // Only a non-empty independenceAdEnable list is passed to VideoInterstitialConfig, along
        // with the ad country, the prefixed app version string and the VPN check. Otherwise
        // nothing is passed.
        if (AppConfig.getInstance().getAppCommonConfig().independenceAdEnable !=  null && AppConfig.getInstance().getAppCommonConfig().independenceAdEnable.size() != 0) {
            VideoInterstitialConfig.getInstance().setIndependenceAdEnableConfig(AppConfig.getInstance().getAppCommonConfig().independenceAdEnable,
                    DtUtil.getAdCountryIso(), "2.6.4." + DtUtil.getAppVersionName(), DtUtil.checkVPNConnectionByNetworkInterface());
        }
    }


    public void registerAppLifeListener() {
        // With canOpenAdState at BOOL.FALSE, no listener is installed and canOpenAd keeps its
        // current value.
        if (AppConfig.getInstance().getAppCommonConfig() != null && AppConfig.getInstance().getAppCommonConfig().canOpenAdState == BOOL.FALSE) {
            TZLog.i(tag, "ad_app_lift_loader_opt canOpenAdState 0");
            return;
        }

        TZLog.d(tag, "ad_app_lift_loader_opt_activity setAppLifeListener");
        // Each call registers a further set of callbacks with the application.
        DTApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming any of these nine activities allows the app-open ad. Other activities
                // leave the flag as it was.
                if (activity instanceof MainElrania || activity instanceof MessageChatActivity
                        || activity instanceof GetCreditsActivity ||  activity instanceof CheckinActivity
                        || activity instanceof LotteryActivity || activity instanceof RedeemCodeActivity
                        || activity instanceof AppWallActivity
                        || activity instanceof DTEventWebViewActivity || activity instanceof PurchaseActivity) {
                    TZLog.d(tag, "ad_app_lift_loader_opt_activity onResume true  " + activity.getLocalClassName());
                    AdControlManager.getInstance().setCanOpenAd(true);
                    return;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only these four activities clear the flag on pause. Leaving MainElrania for an
                // unlisted activity leaves canOpenAd false, while leaving GetCreditsActivity keeps
                // it true.
                if (activity instanceof MainElrania || activity instanceof MessageChatActivity
                        || activity instanceof RedeemCodeActivity || activity instanceof LotteryActivity) {
                    TZLog.d(tag, "ad_app_lift_loader_opt_activity onPaused false  " + activity.getLocalClassName());
                    AdControlManager.getInstance().setCanOpenAd(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void setAdEnabled(boolean enabled){
        // Disabling only stores the flag. Enabling also posts CallEndRefreshAdEvent on the default
        // EventBus to its subscribers.
        this.adEnabled = enabled;
        if (this.adEnabled){
            org.greenrobot.eventbus.EventBus.getDefault().post(new CallEndRefreshAdEvent());
        }
    }

    public void setCanOpenAd(boolean canOpenAd) {
        // Any state other than BOOL.TRUE pins canOpenAd to true. The lifecycle listener therefore
        // only has an effect when the config turns the feature on explicitly.
        if (AppConfig.getInstance().getAppCommonConfig().canOpenAdState != BOOL.TRUE) {
            this.canOpenAd = true;
        } else {
            this.canOpenAd = canOpenAd;
        }

    }

    public void clearNativeAdListeners(){
        TZLog.w(tag, "yxw test setNativeAdLoaderListenerNull");
        // Detaches the Facebook listener and the second AdMob loader listener directly. It also
        // posts FlurryNativeListenerSetNullEvent for any subscriber of that event.
        FbNativeAdLoader.getInstance().clearListener();
        AdMobNativeAdLoader.shared().clearSecondAdLoaderListener();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlurryNativeListenerSetNullEvent());
    }
}
