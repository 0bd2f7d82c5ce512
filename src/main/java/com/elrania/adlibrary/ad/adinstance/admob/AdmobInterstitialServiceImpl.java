/*
 * Wraps one AdMob interstitial in the base library's ad-instance contract and reports each stage
 * through setAdStatus with EnumAdStatus values. init keeps the host activity and the placement id,
 * then starts the Mobile Ads SDK. startLoad sends an asynchronous request; its callback stores the
 * ad and sets READY. startPlay needs both a stored ad and READY status before it attaches a
 * full-screen callback and shows the ad. Showing clears the stored ad, so each loaded ad is shown
 * at most once, and init must run before startLoad.
 */
package com.elrania.adlibrary.ad.adinstance.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import util.UserIdHelper;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    private static final String TAG = "AdmobInterstitialServiceImpl";
    private static final String AD_NAME = "AdConfigLog " + TAG;
    /**
     * Set by onAdLoaded and cleared on load failure, when the ad is shown, and in destroyInstance;
     * startPlay treats null as PLAY_NOT_INIT.
     */
    private InterstitialAd mInterstitialAd;
    private Activity mActivity;
    /**
     * Placement id recorded by the last init; startLoad calls equals on it, so init must run
     * before startLoad.
     */
    private String mLastPlacement;

    /**
     * Holder-class singleton: the JVM creates INSTANCE the first time getInstance touches this
     * class, so every caller shares one service and its ad state.
     */
    public static class AdmobServiceImplHolder {
        private static AdmobInterstitialServiceImpl INSTANCE = new AdmobInterstitialServiceImpl();

        private AdmobServiceImplHolder() {
        }
    }

    public static AdmobInterstitialServiceImpl getInstance() {
        return AdmobServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        // The configured activity is kept after UserIdHelper.checkNotNull because show needs an
        // Activity host, while the load request uses mContext.
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity, "admob interstitial activity cannot be null");
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        // Runs on every init, including a re-init caused by a placement change; the completion
        // status is not examined.
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                //广告 SDK 初始化完成
            }
        });
        getAdName();
        String key = getAdInstanceConfiguration().key;
        getAdName();
        String adPlacementId = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void startLoad() {
        // A call while a load is pending only reports IS_LOADING and sends no request. An ad
        // already READY is reported again and kept.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        // A changed placement re-runs init before loading: with "home" stored and "level_end"
        // configured, init records "level_end", re-initializes the SDK, and the request below uses
        // "level_end".
        if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            getAdName();
            String adPlacementId = getAdInstanceConfiguration().adPlacementId;
            init();
        }
        // START is set before the asynchronous request, so a repeat call made before any callback
        // lands in the IS_LOADING branch instead of sending a second request.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mContext, getAdInstanceConfiguration().adPlacementId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loadAdError.getMessage();
                mInterstitialAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        });
    }

    @Override
    public void startPlay() {
        // Null both before any successful load and after the ad has been shown, so a second
        // startPlay for the same ad reports PLAY_NOT_INIT instead of showing it again.
        if (mInterstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setInterstitialAdListener();
            mInterstitialAd.show(mActivity);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    /**
     * Maps the stored ad's full-screen events to statuses: dismissal gives PLAY_CLOSED, failure to
     * show gives LOAD_FAIL, and showing clears the reference and gives PLAY_IS_PLAYING.
     */
    private void setInterstitialAdListener() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Reporting LOAD_FAIL rather than a play status lets the next startLoad pass its
                // early returns and request a fresh ad.
                super.onAdFailedToShowFullScreenContent(adError);
                // Called when fullscreen content failed to show.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        });
    }


    @Override
    public void destroyInstance() {
        // The ad reference is dropped and the status reset; the stored activity stays as it is.
        mInterstitialAd = null;
        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
    }

}
