/*
 * Wraps AdMob rewarded video in the same load and play status machine as the interstitial, also
 * reached through a holder-class singleton. init captures the activity and ad unit id, registers
 * with LifecycleRequestHelper for pause and resume, and starts the SDK. startLoad loads
 * asynchronously into mRewardedAd. startPlay shows the ad with AdRewardedAdListener, which sets
 * PLAY_COMPLETE and writes NEED_REWARD=true into the configuration's extra callback data when the
 * user earns the reward. The content callbacks move the status through playing, closed or failure.
 */
package com.core.adlibrary.ad.adinstance.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.lifecycle.LifecycleRequestHelper;

import util.UserIdHelper;

import java.util.HashMap;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

/**
 * admob激励视频广告实现
 */
public class AdmobVideoServiceImpl extends AbstractVideoAdInstanceService {

    private static final String TAG = "AdmobVideoServiceImpl";
    private static final String AD_NAME = "AdmobVideoServiceImpl";
    /**
     * Key put into the configuration's extra callback data once a reward is earned.
     */
    public static final String NEED_REWARD = "need_reward";
    private RewardedAd mRewardedAd = null;
    private Activity mActivity = null;
    private String adUnitId = null;
    private String mLastPlacement = null;
    /**
     * Replaced on every init, including the re-init that startLoad triggers after a placement
     * change.
     */
    private LifecycleRequestHelper lifecycleManager;

    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    public static class AdmobServiceImplHolder {
        private static AdmobVideoServiceImpl INSTANCE = new AdmobVideoServiceImpl();

        private AdmobServiceImplHolder() {
        }
    }

    public static AdmobVideoServiceImpl getInstance() {
        return AdmobVideoServiceImpl.AdmobServiceImplHolder.INSTANCE;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity, "admob  rewarded activity cannot be null");
        adUnitId = (String) UserIdHelper.checkNotNull(getAdInstanceConfiguration().adPlacementId, "admob  rewarded adUnitId cannot be null");
        TZLog.i(TAG, "admob key = " + getAdInstanceConfiguration().key);
        TZLog.i(TAG, "admob adPlacementId =" + getAdInstanceConfiguration().adPlacementId);
        // A new helper is built on every init run; the previous one is not reused.
        lifecycleManager = new LifecycleRequestHelper(getAdName());
        try{
            // this will be called for pause and resume sdk
            lifecycleManager.addListener(mActivity, this);
        } catch (Exception e) {
            // A failed lifecycle registration is only logged, and init still goes on to initialize
            // the SDK.
            TZLog.e(TAG,"e = "+e.getMessage());
        }
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Recorded last, after the lifecycle and SDK setup above, for startLoad's placement
        // comparison.
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void destroyInstance() {
        mRewardedAd=null;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void startLoad() {
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // READY counts only while an ad is held; if the reference was cleared, the code falls
        // through and loads again.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && mRewardedAd != null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // The placement changed since init, so init runs again, which also re-registers lifecycle
        // listening.
        if(!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            init();
        }
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        AdRequest adRequest = new AdRequest.Builder().build();
        // As with the interstitial, loading uses mContext, and the outcome is reported only
        // through the callbacks.
        RewardedAd.load(mContext, getAdInstanceConfiguration().adPlacementId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        String classname = mRewardedAd.getResponseInfo().getMediationAdapterClassName();
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                    }
                });
    }

    @Override
    public void startPlay() {
        // No ad loaded, or it was already consumed when it was shown.
        if (mRewardedAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setRewardAdListener();
            // The reward listener is separate from the content callback, so a dismissal without a
            // reward never reaches doReward.
            mRewardedAd.show(mActivity, new AdRewardedAdListener());
            // Set right after show returns; the content callbacks later move the status to
            // IS_PLAYING, CLOSED or LOAD_FAIL.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }

    }

    private void setRewardAdListener() {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
                // Cleared once shown, so a repeat startPlay reports NOT_INIT.
                mRewardedAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is reported as LOAD_FAIL, which is none of the statuses startLoad
                // short-circuits on, so the next startLoad issues a fresh request.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                super.onAdDismissedFullScreenContent();
                // Set on dismissal whether or not PLAY_COMPLETE was reached earlier.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);

            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
            }
        });
    }


    /**
     * @description : callback when user has earned reward
     **/
    public class AdRewardedAdListener implements OnUserEarnedRewardListener {
        /**
         * Sets PLAY_COMPLETE before doReward, so the status changes first and the reward data is
         * written afterwards.
         */
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Handle the reward.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            // set reward flag
            doReward();
        }
    }

    private void doReward() {
        // A fresh map holding only NEED_REWARD=true is passed to the configuration on each earned
        // reward.
        Map<String, Object> data = new HashMap<>();
        data.put(NEED_REWARD, true);
        getAdInstanceConfiguration().setExtraCallBackMapData(data);
    }


}
