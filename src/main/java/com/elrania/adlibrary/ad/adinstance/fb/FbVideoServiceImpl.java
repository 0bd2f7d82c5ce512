/*
 * Wraps a Facebook RewardedVideoAd behind the shared video ad service contract and reports each
 * step as an EnumAdStatus. init builds the ad for the configured placement. startLoad sends a
 * request only when no load is under way and no ad is already loaded, and startPlay shows only a
 * loaded ad. A new FbVideoAdListener is attached to each load request and turns SDK callbacks into
 * the later statuses; getInstance hands out one shared instance.
 */
package com.elrania.adlibrary.ad.adinstance.fb;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String TAG = "FbVideoServiceImpl";
    /**
     * Null before init and after destroyInstance; startLoad and startPlay then report a NOT_INIT
     * status.
     */
    private RewardedVideoAd rewardedVideoAd;
    private static final String AD_NAME = "FbVideoServiceImpl";

    public static FbVideoServiceImpl getInstance() {
        return FbVideoServiceImpl.FbServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        // The placement is read only here, and startLoad does not compare placements, so a changed
        // placement takes effect only after init runs again.
        rewardedVideoAd = new RewardedVideoAd(getAdInstanceConfiguration().activity,
                getAdInstanceConfiguration().adPlacementId);
    }

    /**
     * The load is requested at once on the calling thread. This method sets LOAD_START before
     * the request, and progress after the request comes only from the listener.
     */
    @Override
    public void startLoad() {
        if (rewardedVideoAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // Read once, so both comparisons see the same value.
        EnumAdStatus status = getAdStatus();
        // A repeated call during a load sends no second request and only reports IS_LOADING.
        if (status == EnumAdStatus.AD_STATUS_LOAD_START || status == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }

        // An ad already held by the SDK is reported ready without a new request.
        if (rewardedVideoAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(new FbVideoAdListener())
                        .build()
        );
    }

    @Override
    public void startPlay() {
        if (rewardedVideoAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        if (!rewardedVideoAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            // Show is reached only for a loaded ad; progress after this comes from
            // FbVideoAdListener.
            rewardedVideoAd.show();
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    public static class FbServiceImplHolder {
        /**
         * Created when the holder class is first loaded, on the first getInstance call.
         */
        private static FbVideoServiceImpl INSTANCE = new FbVideoServiceImpl();

        private FbServiceImplHolder() {}
    }

    /**
     * Maps SDK callbacks to statuses: error to LOAD_FAIL, loaded to LOAD_READY, click to CLICK_AD,
     * impression to IS_PLAYING, completed to PLAY_COMPLETE and closed to PLAY_CLOSED.
     */
    public class FbVideoAdListener implements RewardedVideoAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            adError.getErrorMessage();
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only this callback also passes AD_CALL_BACK_LOAD_READY to setAdStatus.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onAdClicked(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onRewardedVideoCompleted() {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onRewardedVideoClosed() {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }
    }
}
