package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import c.a.a.h_2;
import c.a.a.i_2;
import c.a.a.n_2;
import c.a.a.r;
import c.a.a.s;
import c.a.a.t;
import c.a.a.u;
import c.a.a.v;
import c.r.a.a.c.a_2;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Readiness is tracked through the ad status; startPlay checks the status rather than
 * adColonyInterstitial.
 */
public class AdColonyVideoServiceImpl extends AbstractVideoAdInstanceService {
    public static final String TAG = "AdColonyVideo";

    public r adColonyInterstitial;
    public i_2 ad_options;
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
     * One shared listener serves every request, including the re-request made on expiry.
     */
    public s listener = new s() {
        //	Ad passed in is available.
        @Override
        public void onRequestFilled(r ad) {
            adColonyInterstitial = ad;
            Log.i(TAG, "onRequestFilled");
            // Only this update also passes the load-ready callback code.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AD_CALL_BACK_LOAD_READY);
        }

        //	Ad passed in has opened.
        @Override
        public void onOpened(r ad) {
            Log.i(TAG, "onOpened");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        //	The ad passed in has been closed.
        @Override
        public void onClosed(r ad) {
            Log.i(TAG, "onClosed");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        //Called when the user has clicked on an Ad
        @Override
        public void onClicked(r ad) {
            Log.i(TAG, "onClicked");
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);

        }

        //	The ad passed in is about to expire, so a new one is requested.
        @Override
        public void onExpiring(r ad) {
            // Re-requests with the same options and listener, and leaves the status as it is.
            h_2.a(getAdInstanceConfiguration().adPlacementId, this, ad_options);
            Log.i(TAG, "onExpiring");
        }

        //	Called when ad request was not filled.
        @Override
        public void onRequestNotFilled(v error) {
            Log.i(TAG, "onRequestNotFilled");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onLeftApplication(r ad) {
            Log.i(TAG, "onLeftApplication");

        }
    };

    /**
     * Only logs; the stored ad, options and listener stay in place.
     */
    @Override
    public void destroyInstance() {
        Log.i(TAG, "destroyInstance");
    }

    @Override
    public void init() {
        Log.i(TAG, "init");
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            a_2.a(activity);
            mActivity = (Activity) activity;
            String userId = getAdInstanceConfiguration().userId;
            a_2.a(userId);
            mUserId = (String) userId;

            // Optional user metadata for the app.
            n_2 app_options = new n_2();
            app_options.c(mUserId);

            // Ad options used for every request
            ad_options = new i_2();
            ad_options.a(false);
            ad_options.b(false);

            // Only the current placement id is registered here, so a later placement change goes
            // through init again.
            h_2.a(mActivity, app_options, getAdInstanceConfiguration().key, new String[]{getAdInstanceConfiguration().adPlacementId});
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
            Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
            //	设置报告奖励的监听器
            h_2.a(new u() {
                @Override
                public void onReward(t tRewardEvent) {
                    Log.i(TAG, "onReward reward" + tRewardEvent.a());
                }
            });

            isInited = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        if (!isInited) {
            return;
        }
        // If a load is already in progress, it reports IS_LOADING instead of starting another
        // request. A ready ad reports READY again without a new request.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            Log.i(TAG, "startLoad is loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startLoad load is ready");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i(TAG, "startLoad start load");

            try {
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);

                    init();
                }
                // START is set before the request, so a callback that fires during the request is
                // not overwritten by it.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                h_2.a(getAdInstanceConfiguration().adPlacementId, listener, ad_options);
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
        // Only the status is checked here; adColonyInterstitial is assigned in onRequestFilled
        // just before READY is set.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(TAG, "startPlay has loaded,start play");
            adColonyInterstitial.m();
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
