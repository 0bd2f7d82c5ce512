/*
 * Wraps the Vungle SDK as an interstitial ad service that tracks its progress through the
 * EnumAdStatus values held by the base class. init starts the SDK with the configured key and, on
 * success, calls startLoad, which requests an ad for the configured placement. The load callback
 * marks the ad ready, and startPlay then shows it from the UI thread. The play callbacks move the
 * status through play states and, when an ad ends, call startLoad again so the next ad is fetched.
 * newInstance hands out one shared instance.
 */
package com.elrania.adlibrary.ad.adinstance.vungle;

import android.app.Activity;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class VungleInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    public static final String TAG = "VungleInterstitialImpl";
    public static final String AD_NAME = "Vungle";
    /**
     * Taken from the configuration in init and used to post status changes and playback onto the
     * UI thread; it stays null until init runs.
     */
    public Activity mActivity;
    /**
     * Placement id used at the last init; startLoad compares it with the current configuration to
     * detect a changed placement, so init must run before startLoad.
     */
    public String mLastPlacement;

    /**
     * Returns the one instance, created when the holder class is first loaded.
     */
    public static VungleInterstitialServiceImpl newInstance() {
        return VungleInterstitialServiceImpl.VungleVideoServiceImplHolder.INSTANCE;
    }

    @Override
    public void destroyInstance() {
        Log.i(TAG, "destroyInstance");
    }

    @Override
    public void init() {
        mActivity = getAdInstanceConfiguration().activity;
        Vungle.init(getAdInstanceConfiguration().key, getAdInstanceConfiguration().activity.getApplication(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init onSuccess");
                startLoad();
            }

            @Override
            public void onError(VungleException throwable) {
                Log.i(TAG, "init onError: " + throwable.getMessage());
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }


            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                Log.i(TAG, "init onAutoCacheAdAvailable: ");
            }
        });
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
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
        // The current status picks the branch. While a load is in flight, no second request is
        // made: for example, LOAD_START becomes IS_LOADING and loadAd is not called again. An ad
        // that is already loaded is kept. Any other state, such as LOAD_FAIL or a play state,
        // starts a fresh load.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(TAG, " rewarded is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, " rewarded is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {

            Log.i(TAG, " rewarded start load");
            // A changed placement re-runs init, which re-initializes the SDK and records the new
            // id before the load below.
            if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);
                init();
            }

            // Without an initialized SDK no request is made; the status becomes LOAD_NOT_INIT, and
            // the init success callback later calls startLoad.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(getAdInstanceConfiguration().adPlacementId, vungleLoadAdCallback);
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            } else {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }

    @Override
    public void startPlay() {

        Log.i(TAG, "startPlay");

        // Only a ready status lets play proceed; the SDK is asked again on the UI thread because
        // its cached ad for the placement may no longer be playable.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startPlay has loaded,start play");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Vungle.canPlayAd(getAdInstanceConfiguration().adPlacementId)) {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                        // No ad config is passed; the play callback reports the outcome.
                        Vungle.playAd(getAdInstanceConfiguration().adPlacementId, null, vunglePlayAdCallback);
                    } else {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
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

    public final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.i(TAG, "onAdLoad: " + id);

            // In this file, this ready transition is the only one that passes the extra callback
            // code to the base class.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onError(String id, VungleException throwable) {
            Log.i(TAG, "onError: " + id + "throwable = " + throwable.getMessage());
            // LOAD_FAIL falls into the last branch of startLoad, so the next call retries the
            // load.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }
    };

    public final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            Log.i(TAG, "onAdStart: " + id);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both states are set one after the other when playback starts, so the
                    // complete status is reported at start rather than at end.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }
            });
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            Log.i(TAG, "onAdEnd: " + id);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });

            // The reload runs right after CLOSED is posted. The status then holds a play state, so
            // startLoad takes its load branch and fetches the next ad.
            startLoad();
        }

        @Override
        public void onAdEnd(String id) {

        }

        @Override
        public void onAdClick(String id) {

        }

        @Override
        public void onAdRewarded(String id) {

        }

        @Override
        public void onAdLeftApplication(String id) {

        }

        @Override
        public void onError(String id, VungleException throwable) {
            Log.i(TAG, "onError: " + id);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A playback error is reported as LOAD_FAIL, which lets the next startLoad
                    // request a new ad.
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });
        }
    };

    /**
     * Holder idiom: INSTANCE is built when this class is first touched by newInstance.
     */
    private static class VungleVideoServiceImplHolder {
        public static VungleInterstitialServiceImpl INSTANCE = new VungleInterstitialServiceImpl();
    }
}
