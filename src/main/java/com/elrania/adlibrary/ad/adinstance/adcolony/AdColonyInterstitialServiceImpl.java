package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import c.a.a.h_2;
import c.a.a.i_2;
import c.a.a.r;
import c.a.a.s;
import c.a.a.v;
import c.r.a.a.c.a_2;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Shared through the holder class, though the public constructor still allows more instances.
 */
public class AdColonyInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    public static final String TAG = "AdColonyInterstitialServiceImpl";

    public static final String AD_NAME = "AdColonyInterstitialServiceImpl";
    public r ad;
    public String mLastPlacement;
    public boolean isInited = false;
    public Activity mActivity;
    public s listener;

    public AdColonyInterstitialServiceImpl() {

    }

    public static AdColonyInterstitialServiceImpl getInstance() {
        return AdColonyServiceImplHolder.INSTANCE;
    }

    private static class AdColonyServiceImplHolder {
        public static AdColonyInterstitialServiceImpl INSTANCE = new AdColonyInterstitialServiceImpl();
    }

    /**
     * Builds a new listener on every call and replaces the one stored in the field.
     */
    private s setInterstitialAdListener() {
        listener = new s() {
            @Override
            public void onRequestFilled(r ad) {
                AdColonyInterstitialServiceImpl.this.ad = ad;
                Log.d(TAG, "onRequestFilled");
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void onOpened(r ad) {
                Log.d(TAG, "onOpened");
                // Opening reports playing and then complete straight away; no separate completion
                // callback is handled.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onClicked(r ad) {
                Log.i(TAG, "onClicked");
                setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }

            @Override
            public void onExpiring(r ad) {
                //	A new ad should be requested to replace the expiring/expired one.
                h_2.a(getAdInstanceConfiguration().adPlacementId, this, new i_2());
                // Status is left unchanged; the replacement request reports through this same
                // listener.
                Log.d(TAG, "onExpiring");
            }

            @Override
            public void onRequestNotFilled(v error) {
                Log.d(TAG, "onRequestNotFilled");
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        };
        return listener;
    }

    @Override
    public void destroyInstance() {
        if (ad != null) {
            //	把广告对象置空
            ad.c();
            ad.e();
            ad = null;
        }
    }

    /**
     * Any exception leaves isInited false, and startLoad and startPlay then return without doing
     * anything. mLastPlacement records the placement used for setup.
     */
    @Override
    public void init() {
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            a_2.a(activity);
            mActivity = (Activity) activity;
            h_2.a(mActivity, getAdInstanceConfiguration().key, getAdInstanceConfiguration().adPlacementId);
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
            Log.i(getAdName(), " PlacementId = " + getAdInstanceConfiguration().adPlacementId);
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

        // An already stored ad is reused when l() is false; otherwise a new request is made.
        if (ad != null && !ad.l()) {
            Log.i(TAG, "admob is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                // If the configured placement id has changed, init runs again so the request uses
                // the new id.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    Log.i(getAdName(), "update PlacementId = " + getAdInstanceConfiguration().adPlacementId);
                    init();
                }
                Log.i(TAG, " start load");
                // LOAD_START is set before the request, so a callback that fires during the
                // request is not overwritten by it.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                h_2.a(getAdInstanceConfiguration().adPlacementId, setInterstitialAdListener(), new i_2());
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

        // No filled ad is stored yet, so nothing is shown.
        if (ad == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else {
            //	判断插屏广告对象是否过期
            if (ad.l()) {
                //	广告对象已过期
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);

            } else {
                //	没有过期
                //	展示广告
                ad.m();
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
