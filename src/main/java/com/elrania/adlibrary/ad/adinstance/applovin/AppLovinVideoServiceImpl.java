/*
 * Loads and shows AppLovin incentivized interstitials through the base library's video ad-instance
 * contract. init converts the configured user id, starts the SDK, and creates one incentivized
 * interstitial tagged with that id. startLoad preloads an ad and reports READY together with the
 * load-ready callback code. startPlay runs only when the SDK says an ad is ready; it then shows
 * the ad with reward, playback, display and click listeners. Completion depends on playback being
 * fully watched, not on the reward callbacks, which do nothing. init must run before startLoad,
 * which uses the interstitial without a null check.
 */
package com.elrania.adlibrary.ad.adinstance.applovin;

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

/**
 * 获取AppLovin激励视频广告实例
 */
public class AppLovinVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String TAG = "AppLovinVideo";
    private static final String AD_NAME = "AppLovin";
    /**
     * User id taken from UserIdHelper.toUserId, cast to String, and set on the interstitial as its
     * user identifier.
     */
    private String mUserId;

    /**
     * Created in init from the application context; startPlay reports PLAY_NOT_INIT while it is
     * null.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    public static class AppLovinVideoServiceImplHolder {
        private static AppLovinVideoServiceImpl INSTANCE = new AppLovinVideoServiceImpl();

        private AppLovinVideoServiceImplHolder() {
        }
    }

    public static AppLovinVideoServiceImpl newInstance() {
        return AppLovinVideoServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        // The cast requires toUserId to return a String; a non-null value of another type fails
        // here with ClassCastException.
        mUserId = (String) UserIdHelper.toUserId(getAdInstanceConfiguration().userId);
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().activity);
        incentivizedInterstitial =
                AppLovinIncentivizedInterstitial.create(getAdInstanceConfiguration().activity.getApplicationContext());

        //Set the user identifier
        incentivizedInterstitial.setUserIdentifier(mUserId);
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void startLoad() {
        // There is no loading guard, so a call during a pending preload sets START again and
        // issues another preload.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                // READY also carries AD_CALL_BACK_LOAD_READY through the two-argument setAdStatus,
                // unlike the other statuses in this class.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        });

    }

    @Override
    public void startPlay() {

        if (incentivizedInterstitial == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;

        }

        // Readiness comes from the SDK rather than the stored status, so a READY status alone does
        // not allow a show.
        if (incentivizedInterstitial.isAdReadyToDisplay()) {
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {

                // All of the reward listener's callbacks are empty, so neither status nor reward
                // data comes from them.
                @Override
                public void userDeclinedToViewAd(final AppLovinAd ad) {
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

                }
            };

            AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {

                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                @Override
                public void videoPlaybackEnded(final AppLovinAd ad,
                                               final double percentViewed,
                                               final boolean fullyWatched) {
                    // Example: a video left at 60% ends with fullyWatched false, so no
                    // PLAY_COMPLETE is reported, and the hide event still reports PLAY_CLOSED.
                    if (fullyWatched) {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    }
                }
            };

            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

                @Override
                public void adDisplayed(AppLovinAd ad) {
                    // PLAY_COMPLETE is reported only when playback ends fully watched.
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            };

            AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {

                @Override
                public void adClicked(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            };

            incentivizedInterstitial.show(getAdInstanceConfiguration().activity, rewardListener,
                    playbackListener, displayListener, clickListener);

            // Set once show has been called; the listeners passed to show report the later stages.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // Nothing to destroy
    }
}
