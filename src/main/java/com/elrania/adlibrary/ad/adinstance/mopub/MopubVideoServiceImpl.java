/*
 * Drives MoPub rewarded video through the shared video ad service contract, using the configured
 * placement id as the MoPub ad unit id. init checks the activity and placement id, initializes the
 * MoPub SDK with that id, enables GDPR handling, registers a RewardedVideoListener on the static
 * MoPubRewardedVideos API and records the placement. startLoad and startPlay query that static API
 * by ad unit id rather than holding an ad object. getAdStatus reports LOAD_READY whenever MoPub
 * holds a video for the id, ahead of the stored status. Listener callbacks set the other statuses,
 * and the lifecycle overrides forward to MoPub with the activity saved by init.
 */
package com.elrania.adlibrary.ad.adinstance.mopub;

import android.app.Activity;
import android.text.TextUtils;

import com.elrania.adlibrary.ad.tool.GdprManager;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import util.UserIdHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class MopubVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String TAG = "MopubVideoServiceImpl";

    private static final String AD_NAME = "AdConfigLog MopubVideoServiceImpl";

    private static final List<String> sNetworksToInit = new LinkedList<>();
    
    /**
     * Saved by init for the MoPub lifecycle calls in onPause, onResume and onStop.
     */
    private Activity mActivity;
    private String adUnitId;
    private String mLastPlacement;
    private String userId;

    public static MopubVideoServiceImpl getInstance() {
        return MopubVideoServiceImpl.MoPubServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity,
                "Mopub Interstitial activity cannot be null");
        // adUnitId is assigned before SDK initialisation and is cleared again if initialisation
        // throws and init returns early.
        adUnitId = (String) UserIdHelper.checkNotNull(getAdInstanceConfiguration().adPlacementId,
                "Mopub Interstitial adUnitId cannot be null");

        try {
            // Runs on every init, including the re-init that startLoad performs after a placement
            // change.
            MoPub.initializeSdk(mActivity, new SdkConfiguration.Builder(adUnitId).build(), null);
        } catch (Throwable e) {
            e.getMessage();
            adUnitId = null;
            return;
        }

        GdprManager.getInstance().setMopubGdprEnable();
        // Registered on the static MoPubRewardedVideos API rather than on an ad object; it follows
        // the GDPR call, so it is reached only after SDK initialisation did not throw.
        MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoListener());

        // Recorded only after setup completes; startLoad compares it with the configured
        // placement.
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().key;
        String TAG3 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(mActivity);
    }

    @Override
    public void startLoad() {
        // A null adUnitId means init never ran or did not complete.
        if (adUnitId == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // Because getAdStatus is overridden, these checks see LOAD_READY whenever MoPub already
        // holds a video for adUnitId, not just the stored status.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }

        // A video already held for this ad unit is reported ready without a new request.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // TextUtils.equals treats two nulls as equal. Example: last placement A, configuration now
        // B; init re-initializes the SDK with B and updates adUnitId, so the request below is for
        // B.
        if (!TextUtils.equals(mLastPlacement, getAdInstanceConfiguration().adPlacementId)) {
            String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;
            init();
        }

        MoPubRewardedVideos.hasRewardedVideo(adUnitId);

        // Stored before the request, so a listener callback fired during loadRewardedVideo is not
        // overwritten by LOAD_START.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        // The request carries the keyword string "video" and userId along with the ad unit id.
        MoPubRewardedVideos.loadRewardedVideo(
                adUnitId,
                new MoPubRewardedVideoManager.RequestParameters("video", "", null, userId)
                );
    }

    @Override
    public void startPlay() {
        if (adUnitId == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Readiness is decided by MoPub for this ad unit id, not by the stored status.
        if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        MoPubRewardedVideos.hasRewardedVideo(adUnitId);
        // Shows the video held for adUnitId; the playing, completed and closed statuses then come
        // from RewardedVideoListener.
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
    }

    @Override
    public void destroyInstance() {
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public EnumAdStatus getAdStatus() {
        if (!TextUtils.isEmpty(adUnitId)) {
            boolean hasRewardedVideo = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
            if (hasRewardedVideo) {
                return  EnumAdStatus.AD_STATUS_LOAD_LOAD_READY;
            }
        }
        return super.getAdStatus();
    }

    public static class MoPubServiceImplHolder {
        private static MopubVideoServiceImpl INSTANCE = new MopubVideoServiceImpl();

        private MoPubServiceImplHolder() {}
    }

    public class RewardedVideoListener implements MoPubRewardedVideoListener {
        /**
         * Private, so only this class creates the listener, which it does in init.
         */
        private RewardedVideoListener() {}

        /**
         * None of the callbacks read their adUnitId arguments; each one only maps its event to a
         * status.
         */
        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            errorCode.toString();
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            errorCode.toString();
            // A failure during playback is reported as PLAY_PLAY_ERROR, separate from the load
            // failure above.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Completion sets PLAY_COMPLETE; neither the reward nor the set of ad unit ids is read
            // here.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }
    }

}
