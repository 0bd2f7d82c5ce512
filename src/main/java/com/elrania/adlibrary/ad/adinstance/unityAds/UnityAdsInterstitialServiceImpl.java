/*
 * Wraps the Unity Ads SDK as one shared interstitial ad service that the base class drives through
 * init, load and play steps. init must run first: it takes the activity, key and placement from
 * the instance configuration, starts the SDK with the inner listener and sets isInited, which
 * gates both startLoad and startPlay. startLoad only sets a load-start status, and the listener's
 * ready callback for the placement named InterstitialAd then marks the ad ready. startPlay shows
 * that placement on the UI thread only from the ready state, and later callbacks set the play
 * statuses.
 */
package com.elrania.adlibrary.ad.adinstance.unityAds;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class UnityAdsInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    public static final String AD_NAME = "AdConfigLog UnityAdsInterstitial";
    public static final String TAG = "UnityAdsInterstitialServiceImpl";
    public Activity mActivity;
    /**
     * Listener handed to every UnityAds.initialize call here, so SDK callbacks update this
     * instance's status.
     */
    public final UnityAdsListener myAdsListener = new UnityAdsListener();
    public boolean isInited = false;
    /**
     * The holder class delays creating the single instance until newInstance first reads INSTANCE.
     */
    private static class UnityAdsInterstitialServiceImplHolder {
        public static UnityAdsInterstitialServiceImpl INSTANCE = new UnityAdsInterstitialServiceImpl();
    }
    /**
     * Placement id from the last init; startLoad compares it with the current configuration to
     * decide whether to run init again.
     */
    public String mLastPlacement;

    public static UnityAdsInterstitialServiceImpl newInstance() {
        return UnityAdsInterstitialServiceImplHolder.INSTANCE;
    }

    @Override
    public void destroyInstance() {
        Log.i(TAG, "destroyInstance");
    }

    @Override
    public void init() {
        // Any exception leaves isInited false, so startLoad and startPlay return without doing
        // anything.
        try {
            mActivity = getAdInstanceConfiguration().activity;
            UnityAds.initialize(mActivity, getAdInstanceConfiguration().key, myAdsListener, false);
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
            Log.i(getAdName(), " Key = " + getAdInstanceConfiguration().key);
            Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
            isInited = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(getAdName(), " e = " + e.getMessage() );
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        if (!isInited) {
            return;
        }

        // Repeated calls neither restart a pending load nor reload a finished one: a pending load
        // is marked loading and a ready one stays ready.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(TAG, " rewarded is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, " rewarded is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        try {
            if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);
                init();
            }

            Log.i(TAG, " rewarded start load");
            if (UnityAds.isInitialized()) {
                // If the SDK is initialized but reports no ad ready, initialize is called again
                // with the same key and listener. The status becomes load-start in either case,
                // and only onUnityAdsReady later sets ready.
                if (!UnityAds.isReady()) {
                    UnityAds.initialize(mActivity, getAdInstanceConfiguration().key, myAdsListener, false);
                }
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            } else {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPlay() {
        Log.i(TAG, "startPlay");
        if (isInited == false) {
            return;
        }
        // Playback only goes ahead from ready; any other status reports not-ready at once.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Shows the fixed placement name InterstitialAd, checking readiness again
                        // on the UI thread because it can change after the status check.
                        if (UnityAds.isReady("InterstitialAd")) {
                            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                            UnityAds.show(mActivity, "InterstitialAd");
                        } else {
                            Log.i(TAG, "startPlay error");
                            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.i(TAG, "startPlay has not loaded, not play");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Log.i(TAG, "onUnityAdsError message " + message);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Log.i(TAG, "onUnityAdsFinish message " + finishState.toString());
            // Both statuses are set in turn, so closed is the status left after any finish state.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.i(TAG, "onUnityAdsReady placementId " + placementId);
            // Ready callbacks are matched without case, and other placement names are ignored, so
            // only this placement makes the interstitial ready.
            if (placementId.equalsIgnoreCase("InterstitialAd")) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // Marks playing for any placement name that starts.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }
    }

}
