/*
 * Runs an AdColony video ad through the inherited ad-status state machine: init configures the SDK
 * with a user id and reusable ad options, startLoad requests an ad, and startPlay shows it. Unlike
 * the interstitial service, load and play decisions here are driven by getAdStatus rather than by
 * whether an ad object is held. One listener field, created with the object, serves every request;
 * it stores the filled ad in adColonyInterstitial and moves the status. startPlay relies on that
 * field being set whenever the status is LOAD_READY. init must succeed before either startLoad or
 * startPlay does anything.
 */
package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import me.syvovik.app.im.util.Preconditions;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyVideoServiceImpl extends AbstractVideoAdInstanceService {
    public static final String TAG = "AdColonyVideo";

    /**
     * Set by onRequestFilled and never cleared in this class, so after a play it still refers to
     * the last filled ad.
     */
    public AdColonyInterstitial adColonyInterstitial;
    /**
     * Built in init and shared by every request, including the replacement request made in
     * onExpiring.
     */
    public AdColonyAdOptions ad_options;
    /**
     * Placement id used by the last init; startLoad re-runs init when the configuration no longer
     * matches it.
     */
    public String mLastPlacement;
    public boolean isInited = false;
    public Activity mActivity;
    public static final String ZON_ID = "zonId";
    public String mUserId;

    private static class AdColonyInterstitialHolder {
        public static AdColonyVideoServiceImpl INSTANCE = new AdColonyVideoServiceImpl();
    }

    public AdColonyVideoServiceImpl() {

    }

    public static AdColonyVideoServiceImpl getInstance() {
        return AdColonyInterstitialHolder.INSTANCE;
    }

    /**
     * Single listener passed to every request, so all loads and plays report through these same
     * callbacks.
     */
    public AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        //	Ad passed in is available.
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            adColonyInterstitial = ad;
            Log.i(TAG, "onRequestFilled");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AD_CALL_BACK_LOAD_READY);
        }

        //	Ad passed in has opened.
        @Override
        public void onOpened(AdColonyInterstitial ad) {
            Log.i(TAG, "onOpened");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            // Completion is reported together with IS_PLAYING when the ad opens, before onClosed
            // later sets PLAY_CLOSED.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        //	The ad passed in has been closed.
        @Override
        public void onClosed(AdColonyInterstitial ad) {
            Log.i(TAG, "onClosed");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        //Called when the user has clicked on an Ad
        @Override
        public void onClicked(AdColonyInterstitial ad) {
            Log.i(TAG, "onClicked");
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);

        }

        //	The ad passed in is about to expire, so a new one is requested.
        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Re-requests the same placement with the shared options and this same listener, so
            // the replacement ad lands in adColonyInterstitial and sets LOAD_READY again.
            AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, this, ad_options);
            Log.i(TAG, "onExpiring");
        }

        //	Called when ad request was not filled.
        @Override
        public void onRequestNotFilled(AdColonyZone error) {
            Log.i(TAG, "onRequestNotFilled");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            Log.i(TAG, "onLeftApplication");

        }
    };

    @Override
    public void destroyInstance() {
        Log.i(TAG, "destroyInstance");
    }

    @Override
    public void init() {
        Log.i(TAG, "init");
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            Preconditions.checkNotNull(activity);
            mActivity = (Activity) activity;
            String userId = getAdInstanceConfiguration().userId;
            // The user id is passed to the SDK through the app options built below.
            Preconditions.checkNotNull(userId);
            mUserId = (String) userId;

            // Optional user metadata for the app.
            AdColonyAppOptions app_options = new AdColonyAppOptions();
            app_options.setUserID(mUserId);

            // Ad options used for every request
            ad_options = new AdColonyAdOptions();
            // With both dialogs turned off, the SDK shows neither a confirmation dialog before the
            // video nor a results dialog after it.
            ad_options.enableConfirmationDialog(false);
            ad_options.enableResultsDialog(false);

            // The zone array holds only the current placement id, so changing the placement later
            // needs this configure call to run again.
            AdColony.configure(mActivity, app_options, getAdInstanceConfiguration().key, new String[]{getAdInstanceConfiguration().adPlacementId});
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
            Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
            //	设置报告奖励的监听器
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward tRewardEvent) {
                    Log.i(TAG, "onReward reward" + tRewardEvent.getRewardAmount());
                }
            });

            isInited = true;
        } catch (Exception e) {
            // A failure anywhere above leaves isInited false, so loading and playing stay
            // disabled.
            e.printStackTrace();
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        if (!isInited) {
            return;
        }
        // A load already in flight is not repeated. For example, a second call while the status is
        // LOAD_START only moves the status to LOAD_IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(TAG, "startLoad is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startLoad load is ready");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i(TAG, "startLoad start load");

            try {
                // A changed placement id triggers a full init, which rebuilds the ad options and
                // reconfigures the SDK before the request.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);

                    init();
                }
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                // Passes the shared listener, so the result arrives through onRequestFilled or
                // onRequestNotFilled above.
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, listener, ad_options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startPlay() {
        if (!isInited) {
            return;
        }
        Log.i(TAG, "startPlay");
        // Readiness comes only from the status. After a show the status becomes PLAY_START, so the
        // next startPlay reports IS_NOT_READY until a new load reaches LOAD_READY.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startPlay has loaded,start play");
            adColonyInterstitial.show();
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            Log.i(TAG, "startPlay has not loaded, not play");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public String getAdName() {
        return TAG;
    }
}
