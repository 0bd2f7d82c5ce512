/*
 * Runs an InMobi interstitial placement behind the library's interstitial service, with its own
 * status and ad object. init keeps the configured activity and starts the InMobi SDK on the UI
 * thread with a GDPR consent flag. startLoad creates the InMobiInterstitial once and reloads it
 * afterwards, and startPlay posts show when the stored status is LOAD_LOAD_READY. The listener
 * records PLAY_START when the ad is displayed and PLAY_IS_NOT_READY when display fails. Load and
 * play both depend on mActivity, so init must run before either.
 */
package com.core.adlibrary.ad.adinstance.inmobi;

import android.app.Activity;
import android.util.Log;

import com.core.adlibrary.ad.tool.GdprManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Separate singleton from InmobiInterstitialServiceImpl, with the same AD_NAME, so both report
 * "Inmobi". An unlocked reward marks PLAY_COMPLETE and dismissal PLAY_CLOSED.
 */
public class InmobiVideoServiceImpl extends AbstractInterstitialAdInstanceService {

    public static final String TAG="InmobiVideoServiceImpl";

    public static final String AD_NAME="Inmobi";
    public Activity mActivity;
    public InMobiInterstitial mInterstitialAd;

    /**
     * Each call returns the same shared instance. Its holder is separate from the other InMobi
     * service's holder, so the two never share status or ad objects.
     */
    public static InmobiVideoServiceImpl newInstance() {
        return InmobiVideoServiceImplHolder.INSTANCE;
    }
    private static class InmobiVideoServiceImplHolder {
        public static InmobiVideoServiceImpl INSTANCE = new InmobiVideoServiceImpl();
    }

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric placement id, and that
     * exception escapes through startLoad. The new ad is loaded at once, so one startLoad both
     * creates and requests it.
     */
    private void setupInterstitial() {
        mInterstitialAd = new InMobiInterstitial(mActivity,
                Long.parseLong(getAdInstanceConfiguration().adPlacementId),
                new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                Log.d(TAG, "onAdLoadSuccessful");
                // A success callback whose ad is not ready changes nothing, so the status stays
                // LOAD_START and startLoad keeps reporting IS_LOADING.
                if (inMobiInterstitial.isReady()) {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                } else {
                    Log.d(TAG, "onAdLoadSuccessful inMobiInterstitial not ready");
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                Log.d(TAG, "Unable to load interstitial ad " +
                        "(error message: " + inMobiAdRequestStatus.getMessage());
                // After LOAD_FAIL, startLoad reaches its last branch and calls load again on the
                // same ad object.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                super.onAdReceived(inMobiInterstitial);
                Log.d(TAG, "onAdReceived");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                super.onAdWillDisplay(inMobiInterstitial);
                Log.d(TAG, "onAdWillDisplay " + inMobiInterstitial);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);
                Log.d(TAG, "onAdDisplayed " + inMobiInterstitial);
                // PLAY_START is recorded here, when InMobi reports the ad on screen, rather than
                // when startPlay posts show.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayFailed(inMobiInterstitial);
                Log.d(TAG, "onAdDisplayFailed FAILED");
                // PLAY_IS_NOT_READY moves the status off LOAD_LOAD_READY, so startPlay refuses
                // until a new startLoad reloads the existing ad and its success callback runs.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                Log.d(TAG, "onAdDismissed " + inMobiInterstitial);
                // When the reward arrives first, the status goes from PLAY_COMPLETE to PLAY_CLOSED
                // here, and the next startLoad reloads the same object.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onAdClicked(inMobiInterstitial, map);
                // Clicks and leaving the app are logged only and do not touch the status.
                Log.d(TAG, "onAdClicked " + map.size());
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                super.onUserLeftApplication(inMobiInterstitial);
                Log.d(TAG, "onUserWillLeaveApplication " + inMobiInterstitial);
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                super.onRewardsUnlocked(inMobiInterstitial, map);
                Log.d(TAG, "onRewardsUnlocked " + map.size());
                // The reward is reported apart from closing, which onAdDismissed marks.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

        });
        mInterstitialAd.load();
    }

    @Override
    public void destroyInstance() {
        // The ad object is released, so the next startLoad creates a new ad.
        TZLog.i(TAG, "destroyInstance");
        mInterstitialAd = null;
        // LOAD_FAIL lies outside the pending and ready checks in startLoad, so the next call
        // cannot short-circuit and must reach the branch that creates the ad.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
    }

    @Override
    public void init() {
        TZLog.i(TAG,"init Inmobi key = " + getAdInstanceConfiguration().key);
        // The activity is read outside the posted block, so a null activity in the configuration
        // fails in the caller's thread.
        mActivity = getAdInstanceConfiguration().activity;

        // The block runs at once on the UI thread, or is queued from any other thread, so the SDK
        // may still be uninitialized when init returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject consent = new JSONObject();
                // A failed put is printed and ignored, and the SDK is still initialized with the
                // consent object as it stands.
                try {
                    consent.put("gdpr_consent_available", GdprManager.getInstance().isConsentGranted());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                InMobiSdk.init(mActivity,getAdInstanceConfiguration().key,consent);
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            }
        });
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
        // A call made while a load is pending only records IS_LOADING and sends no new
        // request.
        if(getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING){
            TZLog.i(TAG, " rewarded is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if(getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY){
            TZLog.i(TAG, " rewarded is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else{
            TZLog.i(TAG, " rewarded start load");
            // A null ad, on the first load or after destroyInstance, goes through
            // setupInterstitial, which also loads it; otherwise the existing ad loads again.
            // Either way the status becomes LOAD_START.
            if (null == mInterstitialAd) {
                setupInterstitial();
            } else {
                mInterstitialAd.load();
            }
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        }
    }

    @Override
    public void startPlay() {
        TZLog.i(TAG,"startPlay");
        // Playing is gated on the stored status, not on isReady. show runs on the UI thread, and
        // the status changes only through the display, reward and dismiss callbacks.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY){
            TZLog.i(TAG,"startPlay has loaded,start play");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mInterstitialAd is read when the posted runnable runs, which may be after
                    // startPlay has returned.
                    mInterstitialAd.show();
                }
            });
        } else {
            TZLog.i(TAG,"startPlay has not loaded, not play");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

}
