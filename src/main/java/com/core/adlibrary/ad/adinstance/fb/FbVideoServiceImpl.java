/*
 * Runs a Facebook Audience Network rewarded video as a shared singleton service with the same
 * status flow as the interstitial service, but it issues every load directly on the calling
 * thread. init creates the RewardedVideoAd from the configured activity and key and must come
 * before startLoad or startPlay. startLoad skips loads that are in flight or already done, and
 * otherwise starts a load with a new FbVideoAdListener. That listener turns SDK events into
 * EnumAdStatus values and marks playback start at impression logging rather than at display.
 */
package com.core.adlibrary.ad.adinstance.fb;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

public class FbVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String AD_NAME = "FbVideoServiceImpl";
    private static final String TAG = "FbVideoServiceImpl";


    public static FbVideoServiceImpl getInstance() {
        return FbServiceImplHolder.INSTANCE;
    }

    @Override
    public void destroyInstance() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void init() {
        TZLog.e(TAG, "FbVideoServiceImpl init key: " + getAdInstanceConfiguration().key);
        rewardedVideoAd = new RewardedVideoAd(getAdInstanceConfiguration().activity, getAdInstanceConfiguration().key);
    }

    public static class FbServiceImplHolder {
        private static FbVideoServiceImpl INSTANCE = new FbVideoServiceImpl();

        private FbServiceImplHolder() {}
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    /**
     * init sets this field and destroyInstance clears it; while it is null, startLoad and
     * startPlay only report NOT_INIT.
     */
    private RewardedVideoAd rewardedVideoAd;

    @Override
    public void startLoad() {
        // The checks run in order: no ad, then a load in flight, then an ad already loaded, and
        // only then a new request, so a second startLoad during a load sends no second request.
        if (null == rewardedVideoAd) {
            TZLog.i(TAG, "FbVideoServiceImpl null == mInterstitialAd");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            TZLog.i(TAG, "FbVideoServiceImpl is Loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (rewardedVideoAd.isAdLoaded()) {
            TZLog.i(TAG, "FbVideoServiceImpl is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            // loadAd is called before LOAD_START is set, and the new listener replaces the one
            // from any earlier load.
            RewardedVideoAd.RewardedVideoLoadConfig loadAdConfig =
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(new FbVideoAdListener())
                            .build();
            rewardedVideoAd.loadAd(loadAdConfig);
            TZLog.i(TAG, "FbVideoServiceImpl start load");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        }
    }

    @Override
    public void startPlay() {
        // The video is shown only when it is loaded and not invalidated; an invalidated ad is
        // reported as not ready and needs a new startLoad.
        if (null == rewardedVideoAd) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!rewardedVideoAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else if (null != rewardedVideoAd && rewardedVideoAd.isAdLoaded()) {
            if (rewardedVideoAd.isAdInvalidated()) {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            } else {
                rewardedVideoAd.show();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }

        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    public class FbVideoAdListener implements RewardedVideoAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            TZLog.i(TAG, "FbVideoServiceImpl onAdClicked");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            TZLog.i(TAG, "FbVideoServiceImpl onAdLoaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            TZLog.i(TAG, "FbVideoServiceImpl onError " + adError.getErrorMessage());
            // Every SDK error is reported as a load failure, even one that occurs during playback.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // This listener has no display callback, so the logged impression is what marks
            // playback as started.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            TZLog.i(TAG, "FbVideoServiceImpl onLoggingImpression");
        }

        @Override
        public void onRewardedVideoCompleted() {
            TZLog.i(TAG, "FbVideoServiceImpl onRewardedVideoCompleted");
            // Completion and closing are reported separately, so a caller can tell a finished
            // video from a closed one by whether PLAY_COMPLETE came before PLAY_CLOSED.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onRewardedVideoClosed() {
            TZLog.i(TAG, "FbVideoServiceImpl onRewardedVideoClosed");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }
    }
}
