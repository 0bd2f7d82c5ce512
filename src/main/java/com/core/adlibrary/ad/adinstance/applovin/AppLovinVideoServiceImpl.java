/*
 * Wraps AppLovin's incentivized interstitial as one shared ad instance that reports its progress
 * as ad-status values. init converts the configured user id with UserIdHelper, initializes the
 * SDK, creates the incentivized interstitial on the application context and gives it that id.
 * startLoad and startPlay report a not-init status until init has run. startLoad preloads an ad
 * and maps the result to ready or fail. startPlay checks the SDK's own readiness rather than the
 * stored status, then shows the ad with reward, playback, display and click listeners, of which
 * only the playback and display ones change the status.
 */
package com.core.adlibrary.ad.adinstance.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import util.UserIdHelper;

import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

public class AppLovinVideoServiceImpl extends AbstractVideoAdInstanceService {

    private static final String TAG = "AppLovinVideoServiceImpl";

    private static final String AD_NAME = "AppLovin";

    /**
     * Null until init runs; both startLoad and startPlay test for that before using it.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    /**
     * Holds the converted user id that init passes to the interstitial as its user identifier.
     */
    private String mUserId;

    /**
     * Every call returns the same holder-owned object, so the interstitial and status carry over
     * between callers.
     */
    public static AppLovinVideoServiceImpl newInstance() {
        return AppLovinVideoServiceImpl.AppLovinVideoServiceImplHolder.INSTANCE;
    }

    @Override
    public void destroyInstance() {
        TZLog.i(TAG, "destroyInstance");

    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        TZLog.i(TAG, "init");
        mUserId = UserIdHelper.toUserId(getAdInstanceConfiguration().userId);
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().activity);
        // Built from the application context, while show later receives the activity from the same
        // configuration.
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(getAdInstanceConfiguration().activity.getApplicationContext());
        incentivizedInterstitial.setUserIdentifier(mUserId);
    }

    @Override
    public void startLoad() {
        TZLog.i(TAG, "startLoad");
        if (incentivizedInterstitial == null) {
            TZLog.i(TAG, "startLoad not initialized");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // An ad that is already loaded is not preloaded again; the ready status is set once more
        // and the method returns.
        if(getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            TZLog.i(TAG, "startLoad has already loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                TZLog.i(TAG, "cacheVideo rewarded video loaded.");
                // Success also passes the load-ready callback constant, whereas failure below sets
                // only the fail status.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                TZLog.i(TAG, "Rewarded video failed to load with error code " + errorCode);
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

        };
        // The result arrives later through the listener; until then the status stays at start.
        incentivizedInterstitial.preload(loadListener);

    }

    @Override
    public void startPlay() {
        TZLog.i(TAG, "startPlay");
        if (incentivizedInterstitial == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Readiness comes from the SDK rather than getAdStatus, so a stored ready status alone
        // does not allow playback.
        if (incentivizedInterstitial.isAdReadyToDisplay()) {
            TZLog.i(TAG, "startPlay ad is ready");
        } else {
            TZLog.i(TAG, "startPlay ad is not ready");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        // Reward outcomes, including a decline to view, are only logged and leave the status
        // unchanged.
        AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                TZLog.i(TAG, "userRewardVerified");
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                TZLog.i(TAG, "userOverQuota");
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                TZLog.i(TAG, "userRewardRejected");
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                TZLog.i(TAG, "validationRequestFailed");
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                TZLog.i(TAG, "userDeclinedToViewAd");
            }
        };

        // Playback end sets complete no matter the percentViewed or fullyWatched values, so a
        // partly watched video counts the same.
        AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                TZLog.i(TAG, "Video Started");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }

            @Override
            public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
                TZLog.i(TAG, "Video Ended");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }
        };

        // Only hiding changes the status, to closed; the display event just logs because the start
        // status is set after show.
        AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                TZLog.i(TAG, "Ad Displayed");
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                TZLog.i(TAG, "Ad Dismissed");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }
        };
        // Clicks are logged and change no status.
        AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                TZLog.i(TAG, "Ad Click");
            }
        };

        incentivizedInterstitial.show(getAdInstanceConfiguration().activity, rewardListener, videoPlaybackListener, adDisplayListener, adClickListener);
        // The start status is set once show returns rather than in adDisplayed; later playback and
        // hide callbacks move it to playing, complete or closed.
        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first newInstance call.
     */
    public static class AppLovinVideoServiceImplHolder {
        private static AppLovinVideoServiceImpl INSTANCE = new AppLovinVideoServiceImpl();

        private AppLovinVideoServiceImplHolder() {}
    }
}
