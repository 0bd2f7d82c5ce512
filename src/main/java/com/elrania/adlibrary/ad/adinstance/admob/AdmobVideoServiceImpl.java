/*
 * Wraps one AdMob rewarded ad in the base library's video ad-instance contract, with the same load
 * and play status flow as the AdMob interstitial service. init keeps the host activity and the
 * placement id, then starts the SDK. startLoad requests an ad; its callback stores the ad and sets
 * READY. startPlay attaches a full-screen callback and shows the ad with an AdRewardedAdListener.
 * When the user earns the reward, the status becomes PLAY_COMPLETE and doReward writes a
 * need_reward flag into the configuration's extra callback data. init must run before startLoad.
 */
package com.elrania.adlibrary.ad.adinstance.admob;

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

import util.UserIdHelper;

import java.util.HashMap;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String TAG = "AdmobVideoServiceImpl";
    private static final String AD_NAME = "AdConfigLog " + TAG;
    /**
     * Stored by onAdLoaded and cleared on load failure, when the ad is shown, and in
     * destroyInstance; startPlay treats null as PLAY_NOT_INIT.
     */
    private RewardedAd mRewardedAd;
    private Activity mActivity;
    /**
     * Key of the flag that doReward writes into the configuration's extra callback map.
     */
    public static final String NEED_REWARD = "need_reward";
    /**
     * Placement id recorded by init; startLoad calls equals on it, so init must run first.
     */
    private String mLastPlacement;

    public static class AdmobServiceImplHolder {
        private static AdmobVideoServiceImpl INSTANCE = new AdmobVideoServiceImpl();

        private AdmobServiceImplHolder() {
        }
    }

    public static AdmobVideoServiceImpl getInstance() {
        return AdmobServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity, "admob  rewarded activity cannot be null");
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        getAdName();
        String key = getAdInstanceConfiguration().key;
        getAdName();
        String adPlacementId = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void startLoad() {
        // A call during a pending load reports IS_LOADING without a new request. A READY ad is
        // reported again and kept.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        // A different configured placement re-runs init, which records the new id and
        // re-initializes the SDK before the request below uses it.
        if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            getAdName();
            String adPlacementId = getAdInstanceConfiguration().adPlacementId;
            init();
        }

        // Set before the asynchronous load, so a repeat call before any callback only reports
        // IS_LOADING.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mContext, getAdInstanceConfiguration().adPlacementId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadAdError.getMessage();
                        mRewardedAd = null;
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.getResponseInfo().getMediationAdapterClassName();
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                    }
                });
    }

    @Override
    public void startPlay() {
        // A shown ad is cleared in onAdShowedFullScreenContent, so calling again after a show
        // reports PLAY_NOT_INIT until a new load completes.
        if (mRewardedAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setRewardAdListener();
            // The reward listener is separate from the full-screen callback attached just above,
            // and it alone sets PLAY_COMPLETE.
            mRewardedAd.show(mActivity, new AdRewardedAdListener());
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    private void setRewardAdListener() {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Reporting LOAD_FAIL lets the next startLoad pass its early returns and request a
                // new ad.
                super.onAdFailedToShowFullScreenContent(adError);
                // Called when fullscreen content failed to show.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mRewardedAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        });
    }

    /**
     * Builds a fresh one-entry map, need_reward set to true, and hands it to the configuration on
     * each earned reward.
     */
    private void doReward() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(NEED_REWARD, true);
        getAdInstanceConfiguration().setExtraCallBackMapData(map);
    }

    /**
     * Only delegates to the base class; no ad-specific work happens on resume or pause.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroyInstance() {
        // Drops the ad reference and clears a ready status so a later load can run; the activity is kept.
        mRewardedAd = null;
        // Other statuses are left as they are: after IS_LOADING, for example, the next startLoad
        // still returns early, and the pending callback can store a new ad.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        }
    }


    /**
     * A non-static inner class, so it can report status and call doReward on the owning service;
     * it runs only when the SDK reports an earned reward.
     */
    public class AdRewardedAdListener implements OnUserEarnedRewardListener {

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // PLAY_COMPLETE is reported before the reward flag is written.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            doReward();
        }
    }

}
