/*
 * Wraps the Vungle SDK as a video ad service whose progress is tracked through EnumAdStatus values
 * kept by the base class. init starts the SDK and calls startLoad on success. startLoad requests
 * an ad for the configured placement unless one is already loading or loaded. The load callback
 * marks the ad ready, and startPlay shows it on the UI thread. The play callbacks report playing,
 * completion and closing, then start the next load; newInstance returns one shared instance.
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
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class VungleVideoServiceImpl extends AbstractVideoAdInstanceService {
    public static final String TAG = "VungleVideoServiceImpl";
    /**
     * Returned by getAdName, which also serves as the log tag for placement messages.
     */
    public static final String AD_NAME = "Vungle ss";
    /**
     * Set in init and used by the play callbacks and startPlay to reach the UI thread; null before
     * init.
     */
    public Activity mActivity;
    /**
     * Placement id from the last init; startLoad reads it, so init must have run first.
     */
    public String mLastPlacement;

    /**
     * The single instance comes from the holder class and is created on first use.
     */
    public static VungleVideoServiceImpl newInstance() {
        return VungleVideoServiceImplHolder.INSTANCE;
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

        // Worked cases: LOAD_START or IS_LOADING becomes IS_LOADING with no new request.
        // LOAD_READY stays ready. LOAD_FAIL, LOAD_NOT_INIT or any play state such as PLAY_CLOSED
        // goes on to request a new ad.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(TAG, " rewarded is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, " rewarded is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {

            Log.i(TAG, " rewarded start load");

            // If the configuration now names another placement, init runs again to re-initialize
            // the SDK and store the new id.
            if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);
                init();
            }

            if (Vungle.isInitialized()) {
                // Status is set before the request so that a ready status from the load callback
                // is not overwritten afterwards.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                Vungle.loadAd(getAdInstanceConfiguration().adPlacementId, vungleLoadAdCallback);
            } else {
                // The SDK is not ready yet; once init succeeds, its callback calls startLoad
                // again.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }

    @Override
    public void startPlay() {

        Log.i(TAG, "startPlay");

        // Only a loaded ad is played; otherwise the caller sees PLAY_IS_NOT_READY straight away.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startPlay has loaded,start play");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK is checked again on the UI thread, since its cached ad may have
                    // become unplayable after loading.
                    if (Vungle.canPlayAd(getAdInstanceConfiguration().adPlacementId)) {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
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

            // Marks the ad playable and passes the extra ready code to the base class.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onError(String id, VungleException throwable) {
            Log.i(TAG, "onError: " + id);
            // LOAD_FAIL sends the next startLoad down its load branch, so a later call retries.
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
                    // Only the playing state is set at start; completion waits for the end
                    // callback.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }
            });
        }

        @Override
        public void onAdEnd(String id, final boolean completed, boolean isCTAClicked) {
            Log.i(TAG, "onAdEnd: " + id);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With completed true, listeners see COMPLETE and then CLOSED; a video left
                    // early reports only CLOSED.
                    if (completed) {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    }
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });
            // The status now holds a play state, so startLoad requests the next ad at once.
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
            Log.i(TAG, "onError: " + id + "throwable = " + throwable.getMessage());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A playback error is reported as LOAD_FAIL so that a later startLoad fetches
                    // a fresh ad.
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });
        }
    };

    /**
     * Holder idiom: INSTANCE is built the first time newInstance touches this class.
     */
    private static class VungleVideoServiceImplHolder {
        public static VungleVideoServiceImpl INSTANCE = new VungleVideoServiceImpl();
    }
}
