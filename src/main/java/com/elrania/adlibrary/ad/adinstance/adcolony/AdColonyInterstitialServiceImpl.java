/*
 * Drives one AdColony interstitial through init, load and play, and reports each step as an
 * EnumAdStatus through the inherited setAdStatus. init configures the SDK from the base class's
 * configuration and sets isInited; until that succeeds, startLoad and startPlay return without
 * acting. startLoad requests an ad with a freshly built listener whose onRequestFilled stores the
 * ad in the shared ad field. startPlay shows that stored ad once and then clears it, so each
 * loaded ad plays at most once. A shared instance is reachable through getInstance.
 */
package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import me.syvovik.app.im.util.Preconditions;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    public static final String TAG = "AdColonyInterstitialServiceImpl";

    public static final String AD_NAME = "AdColonyInterstitialServiceImpl";
    /**
     * Filled by onRequestFilled and cleared after show or destroyInstance; null means no ad is
     * ready to play.
     */
    public AdColonyInterstitial ad;
    /**
     * Placement id used by the last successful init; startLoad compares it with the current
     * configuration to decide whether to configure the SDK again.
     */
    public String mLastPlacement;
    /**
     * Guards startLoad and startPlay; stays false until init runs to the end without an exception.
     */
    public boolean isInited = false;
    public Activity mActivity;
    public AdColonyInterstitialListener listener;

    public AdColonyInterstitialServiceImpl() {

    }

    public static AdColonyInterstitialServiceImpl getInstance() {
        return AdColonyServiceImplHolder.INSTANCE;
    }

    /**
     * Holder class, so INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class AdColonyServiceImplHolder {
        public static AdColonyInterstitialServiceImpl INSTANCE = new AdColonyInterstitialServiceImpl();
    }

    /**
     * Builds a new listener on every call and stores it in the listener field, replacing the
     * previous one; startLoad passes the result straight into the request.
     */
    private AdColonyInterstitialListener setInterstitialAdListener() {
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                AdColonyInterstitialServiceImpl.this.ad = ad;
                Log.d(TAG, "onRequestFilled");
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d(TAG, "onOpened");
                // Both statuses are set back to back when the ad opens, so completion is reported
                // at open time, right after IS_PLAYING.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                Log.i(TAG, "onClicked");
                setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                //	A new ad should be requested to replace the expiring/expired one.
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, this, new AdColonyAdOptions());
                Log.d(TAG, "onExpiring");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone error) {
                Log.d(TAG, "onRequestNotFilled");
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        };
        return listener;
    }

    @Override
    public void destroyInstance() {
        // The null check lets destroyInstance run before any load or more than once.
        if (ad != null) {
            //	把广告对象置空
            ad.cancel();
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public void init() {
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            Preconditions.checkNotNull(activity);
            mActivity = (Activity) activity;
            AdColony.configure(mActivity, getAdInstanceConfiguration().key, getAdInstanceConfiguration().adPlacementId);
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
            Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
            isInited = true;
        } catch (Exception e) {
            // Any failure while configuring leaves isInited false, so later startLoad and
            // startPlay calls do nothing.
            e.printStackTrace();
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        if (!isInited) {
            return;
        }

        // An unexpired ad that is already held is reported ready again without a new request; an
        // expired one falls through and is reloaded.
        if (ad != null && !ad.isExpired()) {
            Log.i(TAG, "admob is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                // If the configured placement changed since init, for example from "A" to "B",
                // init runs again before the request so the SDK knows the new zone.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);
                    init();
                }
                Log.i(TAG, " start load");
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                // Each request gets its own new listener, built by setInterstitialAdListener.
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, setInterstitialAdListener(), new AdColonyAdOptions());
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

        // No stored ad means either nothing has loaded yet or the last loaded ad was already
        // shown.
        if (ad == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else {
            //	判断插屏广告对象是否过期
            if (ad.isExpired()) {
                //	广告对象已过期
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);

            } else {
                //	没有过期
                //	展示广告
                ad.show();
                // Clearing the ad right after show makes the next startPlay report PLAY_NOT_INIT
                // until another load fills it.
                ad = null;
                //	设置广告状态为开始播放
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }
}
