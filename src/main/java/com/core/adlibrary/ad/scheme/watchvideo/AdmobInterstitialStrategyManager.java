/*
 * Runs one interstitial placement on top of ADInstanceProxyManagerService through a shared
 * instance from getInstance. init, or preCache calling it with a null listener, stores the
 * activity, position and listener and, only the first time, creates the service with
 * configurations built from provider code 28. Before every load, resetConfig rebuilds those
 * configurations from the stored fields. Service callbacks return through adLoadCallbackListener,
 * adPlayCallbackListener and the per-call callback in loadAndPlay, which forward to the
 * VideoInterstitialStategyListener when one is set and record analytics events.
 */
package com.core.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.core.adlibrary.utils.EventConstant;

import util.UserIdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AbstractAdInstanceConfigManagerCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;
import me.syvovik.app.im.log.TZLog;

public class AdmobInterstitialStrategyManager {

    /**
     * Evaluates to 0x20000000 (536,870,912); generalInterstitialAdBuilder passes it as both the
     * per-provider and the per-placement play-times limit.
     */
    public static final int MAX_ADMOB_COUNT = 0x10000000 + 0x10000000;

    public static final String TAG = "AdmobInterstitialStrategyManager";


    public static AdmobInterstitialStrategyManager getInstance() {
        return AdmobInterstitialStrategyManagerHolder.INSTANCE;
    }

    /**
     * Null until the first init, then reused; later init calls replace activity, position and
     * listener but never this service or its callbacks.
     */
    private ADInstanceProxyManagerService adInstanceProxyIManagerService;


    /**
     * Provider codes to configure, rebuilt as [28] on every init; only codes handled in
     * getAdInstanceConfigurationByType produce configurations.
     */
    private List<Integer> interstitialAdList;
    private boolean isInit = false;

    /**
     * Held weakly so the long-lived singleton does not keep the activity alive;
     * generalCommonAdBuilder dereferences it, so it must be set before any configuration is built.
     */
    private WeakReference<Activity> activityWeakReference;

    private int mAdPosition;

    /**
     * May be null, as preCache passes null; the null check switches analytics logging between the
     * service callbacks and loadAndPlay's callback.
     */
    private VideoInterstitialStategyListener mWatchVideoStategyManagerListener;

    public AdmobInterstitialStrategyManager() {
    }

    public static class AdmobInterstitialStrategyManagerHolder {
        public static AdmobInterstitialStrategyManager INSTANCE = new AdmobInterstitialStrategyManager();

        private AdmobInterstitialStrategyManagerHolder() {
        }
    }

    /**
     * 初始化
     *
     * @param activity 当前页面
     */
    public void init(@NonNull Activity activity, int adPosition, VideoInterstitialStategyListener listener) {
        UserIdHelper.checkActivity(activity);
        TZLog.i(TAG, "init adInstanceProxyIManagerService = " + adInstanceProxyIManagerService);
        mAdPosition = adPosition;
        mWatchVideoStategyManagerListener = listener;

        // Must precede initAdConfigurations below, which reads this reference through
        // generalCommonAdBuilder.
        activityWeakReference = new WeakReference<Activity>(activity);

        interstitialAdList = new ArrayList<>();
        interstitialAdList.add(28);

        // Only the first call creates the service; the callback fields read
        // mWatchVideoStategyManagerListener when they fire, so a listener passed to a later init
        // still receives events.
        if (adInstanceProxyIManagerService == null) {
            adInstanceProxyIManagerService = new ADInstanceProxyManagerService(activity.getApplicationContext(), "LogAdmobInterstitial");

            adInstanceProxyIManagerService.initialize(
                    activity.getApplicationContext(),
                    initAdConfigurations(interstitialAdList),
                    adLoadCallbackListener,
                    adPlayCallbackListener);

            isInit = true;
        }
    }

    /**
     * Drops codes without a configuration, so [28, 36] yields a single configuration and an empty
     * input yields an empty list.
     */
    private List<AdInstanceConfiguration> initAdConfigurations(List<Integer> adTypes) {
        TZLog.i(TAG, "initAdConfigurations");
        List<AdInstanceConfiguration> adInstanceConfigurations = new ArrayList<>();
        for (Integer integer : adTypes) {
            AdInstanceConfiguration adInstanceConfiguration = getAdInstanceConfigurationByType(integer);
            if (null != adInstanceConfiguration) {
                adInstanceConfigurations.add(adInstanceConfiguration);
            }
        }
        return adInstanceConfigurations;
    }

    private AdInstanceConfiguration getAdInstanceConfigurationByType(int adProviderType) {
        TZLog.i(TAG, "getAdInstanceConfigurationByType adType = " + adProviderType);
        // Only code 28 is handled; every other code returns null and is skipped by the caller.
        switch (adProviderType) {
            case 28: {
                return getInterstitialAdConfiguration(adProviderType);
            }
            default:
                return null;
        }

    }

    public AdInstanceConfiguration getInterstitialAdConfiguration(int adProviderType) {
        return generalInterstitialAdBuilder(adProviderType).build();
    }

    /**
     * Requires init to have run, since the common builder dereferences activityWeakReference,
     * which is null before it.
     */
    public AdInstanceConfiguration.Builder generalInterstitialAdBuilder(int adProviderType) {
        AdInstanceConfiguration.Builder builder = generalCommonAdBuilder(adProviderType)
                .setPlayTimesByAdProviderType(MAX_ADMOB_COUNT)
                .setPlayTimesByAdPlacementId(MAX_ADMOB_COUNT)
                .setAdType(EnumAdType.AD_TYPE_INTERSTITIAL);
        return builder;
    }

    private AdInstanceConfiguration.Builder generalCommonAdBuilder(int adProviderType) {
        // A successful play reloads this same slot but does not preload others, and a load error
        // is not retried; each load gets a 3-second timeout, and the implementation class comes
        // from AdInstanceClassMapManager, so 28 maps to AdmobInterstitialServiceImpl.
        AdInstanceConfiguration.Builder builder = new AdInstanceConfiguration.Builder()
                .setActivity(activityWeakReference.get())
                .setKey(VideoInterstitialConfig.getInstance().getAppId(adProviderType))
                .setUserId(VideoInterstitialConfig.getInstance().getUserId())
                .setAdPlacementId(VideoInterstitialConfig.getInstance().getPlacementId(adProviderType, mAdPosition))
                .setPlaySuccessReloadSelf(true)
                .setPlaySuccessPreloadNext(false)
                .setLoadErrorReloadSelf(false)
                .setDebug(true)
                .setAddPlayTimesByAdProviderType(false)
                .setAddPlayTimesByAdPlacementId(false)
                .setPosition(mAdPosition)
                .setLoadTimeoutMilliseconds(3 * 1000L)
                .setAdProviderType(adProviderType)
                .setKey(VideoInterstitialConfig.getInstance().getAppId(adProviderType))
                .setClazz(AdInstanceClassMapManager.getAdInstanceClassWithAdproviderType(adProviderType));
        return builder;
    }


    /**
     * False before init; afterwards true only when the service reports a positive provider type
     * for interstitials.
     */
    public boolean isAdmobCached() {
        boolean isAdmobCached = false;
        if (null != adInstanceProxyIManagerService) {
            int adProviderType = adInstanceProxyIManagerService.getAvailableAdProviderType(EnumAdType.AD_TYPE_INTERSTITIAL);
            if (adProviderType > 0) {
                isAdmobCached = true;
            }
        }


        TZLog.i(TAG, "isAdmobCached adInstanceProxyIManagerService = " + adInstanceProxyIManagerService
                + "  isAdmobCached = " + isAdmobCached);
        return isAdmobCached;
    }

    public void loadAndPlay() {
        TZLog.i(TAG, "loadAndPlay");
        // Rebuilds configurations first so the stored activity and position apply to this load.
        resetConfig();
        // Requires init or preCache first, because the service field is null until then.
        adInstanceProxyIManagerService.loadOneAndPlayOne(1, new AbstractAdInstanceConfigManagerCallbackListener() {
            @Override
            public void onAdsLoadStart() {
                TZLog.i(TAG, "loadAndPlay onAdsLoadStart");
            }

            @Override
            public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData) {
                TZLog.i(TAG, "loadAndPlay onAdsLoadEnd");
            }

            @Override
            public void onAdsPlayStart() {
                TZLog.i(TAG, "loadAndPlay onAdsPlayStart");
                // Mirrors the listener check in adPlayCallbackListener.onAdPlaySucceeded, so
                // exactly one of the two records show_success; this path uses a fixed code 28 and
                // an empty placement label.
                if (mWatchVideoStategyManagerListener == null) {
                    EventConstant.event("adInterstitialCategory", "show_success",
                            EventConstant.makeInterstitialLabel(28, mAdPosition, ""));
                }
            }

            @Override
            public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData) {
                TZLog.d(TAG, "loadAndPlay onAdsPlayEnd play count = "
                        + adInstanceLoadAndPlayManagerData.getPlaySucceedTimes());
                // Zero successful plays means no ad was shown, reported only to a listener;
                // otherwise close is logged here when no listener exists, because onAdClosed logs
                // it only with one.
                if (adInstanceLoadAndPlayManagerData.getPlaySucceedTimes() == 0) {
                    if (mWatchVideoStategyManagerListener != null) {
                        mWatchVideoStategyManagerListener.onAdAllFailed();
                    }
                } else if (mWatchVideoStategyManagerListener == null) {
                    EventConstant.event("adInterstitialCategory", "close",
                            EventConstant.makeInterstitialLabel(28, mAdPosition, ""));
                }
            }

        });
    }

    /**
     * No-op before the service exists; otherwise replaces its configurations with ones rebuilt
     * from interstitialAdList and the current fields.
     */
    private void resetConfig() {
        if (null != adInstanceProxyIManagerService) {
            adInstanceProxyIManagerService.resetConfigurations(initAdConfigurations(interstitialAdList));
        }
    }

    /**
     * Field initializers run at construction, before any init call, so this callback and
     * adPlayCallbackListener are non-null when handed to the service.
     */
    private AdLoadCallbackListener adLoadCallbackListener = new AdLoadCallbackListener() {
        @Override
        public void onAdLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
            TZLog.i(TAG, "onAdLoadStart_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdStartLoading(adInstanceConfiguration);
            }
        }

        @Override
        public void onAdLoadError(ErrorMsg errorMsg) {
            // Load failures are only logged and never reach the listener; with
            // setLoadErrorReloadSelf(false) no retry follows.
            TZLog.i(TAG, "onAdLoadError=" + errorMsg.toString());
        }

        @Override
        public void onAdLoadReceived(AdInstanceConfiguration adInstanceConfiguration) {
            TZLog.i(TAG, "onAdLoadReceived_adProviderType=" + adInstanceConfiguration.adProviderType);
        }

        @Override
        public void onAdLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
            TZLog.i(TAG, "onAdLoadSucceeded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdCached(adInstanceConfiguration);
            }
        }
    };

    private AdPlayCallbackListener adPlayCallbackListener = new AdPlayCallbackListener() {
        @Override
        public void onAdPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
            TZLog.i(TAG, "onAdPlayStart_adProviderType=" + adInstanceConfiguration.adProviderType);
        }

        @Override
        public void onAdPlaySucceeded(AdInstanceConfiguration adInstanceConfiguration) {
            // With a listener present, this callback records show_success using the real provider
            // type and placement id.
            TZLog.i(TAG, "onAdPlaySucceeded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdShowing(adInstanceConfiguration);

                EventConstant.event("adInterstitialCategory", "show_success",
                        EventConstant.makeInterstitialLabel(adInstanceConfiguration.adProviderType, mAdPosition, adInstanceConfiguration.adPlacementId + ""));
            }
        }

        @Override
        public void onAdPlayError(ErrorMsg errorMsg) {
            TZLog.i(TAG, "onAdPlayError_" + errorMsg.toString());
        }

        @Override
        public void onAdOpened(AdInstanceConfiguration adInstanceConfiguration) {
            TZLog.i(TAG, "onAdOpened_adProviderType=" + adInstanceConfiguration.adProviderType);
        }

        @Override
        public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
            // Forwards the close and logs the close event only when a listener exists, the
            // complement of loadAndPlay's onAdsPlayEnd branch.
            TZLog.i(TAG, "onAdClosed_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdClosed(adInstanceConfiguration);

                EventConstant.event("adInterstitialCategory", "close",
                        EventConstant.makeInterstitialLabel(adInstanceConfiguration.adProviderType, mAdPosition, adInstanceConfiguration.adPlacementId + ""));
            }
        }

        @Override
        public void onAdEnded(AdInstanceConfiguration adInstanceConfiguration) {
            // End of playback reaches the listener as onAdComplete, with no analytics event.
            TZLog.i(TAG, "onAdEnded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdComplete(adInstanceConfiguration);

            }
        }

        @Override
        public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {

        }


    };

    /**
     * When already initialized, the passed activity and adPosition are only logged; configurations
     * keep the values from the last init.
     */
    public void preCache(Activity activity, int adPosition) {
        TZLog.i(TAG, "preCache adPosition = " + adPosition);
        if (!isInit) {
            init(activity, adPosition, null);
        }

        resetConfig();
        // Loads without playing, so later loadAndPlay or isAdmobCached calls may find an ad ready.
        adInstanceProxyIManagerService.loadAllAds(1);
    }
}
