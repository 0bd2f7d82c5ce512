package com.core.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AbstractAdInstanceConfigManagerCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;
import me.syvovik.app.im.log.TZLog;

/**
 * Rewarded video ads: one ad instance per provider type of VideoInterstitialConfig's video list
 * (less the filtered and switched-off types and those without an implementation), loaded and
 * played through an ADInstanceProxyManagerService; events go to the registered listener.
 */
public class WatchVideoStrategy {
    private static final String TAG = "WatchVideoStrategy";
    private static final long LOAD_TIMEOUT_MILLISECONDS = 30 * 1000L;
    private static final WatchVideoStrategy INSTANCE = new WatchVideoStrategy();

    protected ADInstanceProxyManagerService mProxy;
    protected WeakReference<Activity> mActivity = new WeakReference<>(null);
    protected int mAdPosition;
    protected VideoInterstitialStategyListener mListener;
    protected InterstitialCacheListener mCacheListener;
    protected AdPlayCallbackListener mCachePlayListener;
    private List<Integer> mFilterAdProviderTypes = new ArrayList<>();

    public static WatchVideoStrategy getInstance() {
        return INSTANCE;
    }

    protected EnumAdType getAdType() {
        return EnumAdType.AD_TYPE_VIDEO;
    }

    protected List<Integer> getAdProviderTypes(int adPosition) {
        return VideoInterstitialConfig.getInstance().getVideoAdList();
    }

    public void setFilterAdProviderTypes(List<Integer> filterAdProviderTypes) {
        mFilterAdProviderTypes = filterAdProviderTypes == null ? new ArrayList<Integer>() : filterAdProviderTypes;
    }

    public void registerWatchVideoStategyManagerListener(VideoInterstitialStategyListener listener) {
        mListener = listener;
    }

    public void init(Activity activity, int adPosition) {
        if (activity == null) {
            return;
        }
        mActivity = new WeakReference<>(activity);
        mAdPosition = adPosition;
        List<AdInstanceConfiguration> configurations = buildConfigurations();
        TZLog.i(TAG, getClass().getSimpleName() + " init position " + adPosition + " " + configurations);
        if (mProxy == null) {
            mProxy = new ADInstanceProxyManagerService(activity.getApplicationContext(), getClass().getSimpleName());
            mProxy.initialize(activity.getApplicationContext(), configurations, mLoadListener, mPlayListener);
        } else {
            mProxy.resetConfigurations(configurations);
        }
    }

    public boolean isInited() {
        return mProxy != null;
    }

    public int getCachedVideoProviderType() {
        return mProxy == null ? -1 : mProxy.getAvailableAdProviderType(getAdType());
    }

    public boolean isCachedVideo() {
        return getCachedVideoProviderType() > 0;
    }

    public void loadAndPlay(Activity activity) {
        loadAndPlay(activity, mAdPosition);
    }

    /** Tries the provider types in order until one is ready and plays it; onAdAllFailed when none plays. */
    public void loadAndPlay(Activity activity, int adPosition) {
        init(activity, adPosition);
        mCachePlayListener = null;
        if (mListener != null) {
            mListener.onAdAllStartLoading();
        }
        if (mProxy == null) {
            if (mListener != null) {
                mListener.onAdAllFailed();
            }
            return;
        }
        mProxy.loadOneAndPlayOne(adPosition, new AbstractAdInstanceConfigManagerCallbackListener() {
            @Override
            public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData data) {
                TZLog.i(TAG, "loadAndPlay end " + data);
                if (data.getPlaySucceedTimes() == 0 && mListener != null) {
                    mListener.onAdAllFailed();
                }
            }
        });
    }

    public void playCachedVideo(int adProviderType) {
        AdInstanceService instance = mProxy == null ? null : mProxy.getAdInstance(adProviderType);
        if (instance != null && instance.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            mProxy.play(instance);
        } else if (mListener != null) {
            mListener.onAdAllFailed();
        }
    }

    public void stopAll() {
        if (mProxy != null) {
            mProxy.stopAll();
        }
    }

    private List<AdInstanceConfiguration> buildConfigurations() {
        VideoInterstitialConfig config = VideoInterstitialConfig.getInstance();
        boolean video = getAdType() == EnumAdType.AD_TYPE_VIDEO;
        List<AdInstanceConfiguration> list = new ArrayList<>();
        for (Integer type : getAdProviderTypes(mAdPosition)) {
            if (mFilterAdProviderTypes.contains(type) || !AdInstanceClassMapManager.isSupportAdProviderType(type) || !config.canUseAd(type)) {
                continue;
            }
            list.add(new AdInstanceConfiguration.Builder()
                    .setActivity(mActivity.get())
                    .setAdProviderType(type)
                    .setAdType(getAdType())
                    .setPosition(mAdPosition)
                    .setKey(config.getAppId(type))
                    .setUserId(config.getUserId())
                    .setAdPlacementId(config.getPlacementId(type, mAdPosition))
                    .setPlayTimesByAdProviderType(config.getPlayLimit(type, video))
                    .setPlaySuccessReloadSelf(true)
                    .setLoadTimeoutMilliseconds(LOAD_TIMEOUT_MILLISECONDS)
                    .setClazz(AdInstanceClassMapManager.getAdInstanceClassWithAdproviderType(type))
                    .build());
        }
        return list;
    }

    private final AdLoadCallbackListener mLoadListener = new AdLoadCallbackListener() {
        @Override
        public void onAdLoadStart(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdStartLoading(config);
        }

        @Override
        public void onAdLoadError(ErrorMsg errorMsg) {
            TZLog.i(TAG, "onAdLoadError " + errorMsg);
            if (mListener != null && errorMsg.adInstanceConfiguration != null) mListener.onAdLoadError(errorMsg.adInstanceConfiguration);
        }

        @Override
        public void onAdLoadReceived(AdInstanceConfiguration config) {
        }

        @Override
        public void onAdLoadSucceeded(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdCached(config);
            if (mCacheListener != null) mCacheListener.onCache(config);
        }
    };

    private final AdPlayCallbackListener mPlayListener = new AdPlayCallbackListener() {
        @Override
        public void onAdPlayStart(AdInstanceConfiguration config) {
            if (mCachePlayListener != null) mCachePlayListener.onAdPlayStart(config);
        }

        @Override
        public void onAdPlaySucceeded(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdShowing(config);
            if (mCachePlayListener != null) mCachePlayListener.onAdPlaySucceeded(config);
        }

        @Override
        public void onAdPlayError(ErrorMsg errorMsg) {
            TZLog.i(TAG, "onAdPlayError " + errorMsg);
            if (mListener != null && errorMsg.adInstanceConfiguration != null) mListener.onAdPlayError(errorMsg.adInstanceConfiguration);
            if (mCachePlayListener != null) mCachePlayListener.onAdPlayError(errorMsg);
        }

        @Override
        public void onAdOpened(AdInstanceConfiguration config) {
            if (mCachePlayListener != null) mCachePlayListener.onAdOpened(config);
        }

        @Override
        public void onAdClosed(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdClosed(config);
            if (mCachePlayListener != null) mCachePlayListener.onAdClosed(config);
        }

        @Override
        public void onAdEnded(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdComplete(config);
            if (mCachePlayListener != null) mCachePlayListener.onAdEnded(config);
        }

        @Override
        public void onAdClick(AdInstanceConfiguration config) {
            if (mListener != null) mListener.onAdClick(config);
            if (mCachePlayListener != null) mCachePlayListener.onAdClick(config);
        }
    };
}
