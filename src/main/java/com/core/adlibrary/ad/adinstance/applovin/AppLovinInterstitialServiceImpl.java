/*
 * Wraps the AppLovin SDK's interstitial dialog as one shared ad instance that reports its progress
 * as ad-status values. init must run first: it initializes the SDK with the configured activity
 * and creates the dialog, and startLoad and startPlay report a not-init status while that dialog
 * is still null. startLoad asks the SDK ad service for the next interstitial, keeps the received
 * ad in currentAd, and moves the status to ready or fail. startPlay shows that kept ad only when
 * the status is ready. It then attaches display, click and video listeners that turn SDK events
 * into play statuses.
 */
package com.core.adlibrary.ad.adinstance.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

public class AppLovinInterstitialServiceImpl extends AbstractVideoAdInstanceService {

    private static final String TAG = "AppLovinInterstitialServiceImpl";

    private static final String AD_NAME = "AppLovin";

    /**
     * Created in init and null until then; both startLoad and startPlay treat null as not
     * initialized.
     */
    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Set by the load listener and shown by startPlay; nothing here clears it after showing, so
     * startPlay also requires the ready status.
     */
    private AppLovinAd currentAd;

    /**
     * Every call returns the same object held by the holder class, so the dialog, kept ad and
     * status persist across callers.
     */
    public static AppLovinInterstitialServiceImpl newInstance() {
        return AppLovinInterstitialServiceImpl.AppLovinInterstitialServiceImplHolder.INSTANCE;
    }

    @Override
    public void destroyInstance() {
        TZLog.i(TAG, "destroyInstance");

    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        TZLog.i(TAG, "init");
        // The SDK is initialized before the dialog is built from the SDK instance for the same
        // activity.
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().activity);
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getAdInstanceConfiguration().activity), getAdInstanceConfiguration().activity);
    }

    @Override
    public void startLoad() {
        TZLog.i(TAG, "startLoad");
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // When an ad is already waiting, no new request is made; the ready status is simply set
        // again.
        if(getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            TZLog.i(TAG, "startLoad has already loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        // The start status holds until one of the listener callbacks below replaces it with ready
        // or fail.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                currentAd = appLovinAd;
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void failedToReceiveAd(int i) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        };
        // The SDK instance here is fetched with the activity's application, while init passes the
        // activity itself.
        AppLovinSdk
                .getInstance(getAdInstanceConfiguration().activity.getApplication())
                .getAdService()
                .loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
    }

    @Override
    public void startPlay() {
        TZLog.i(TAG, "startPlay");
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Both conditions must hold: a ready status and a received ad; otherwise the not-ready
        // status is reported and nothing is shown.
        if (getAdStatus() != EnumAdStatus.AD_STATUS_LOAD_LOAD_READY || currentAd == null) {
            TZLog.i(TAG, "startPlay ad is not ready");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }
        interstitialAd.showAndRender(currentAd);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                TZLog.i(TAG, "Interstitial Displayed");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                TZLog.i(TAG, "Interstitial Hidden");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }
        });
        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                TZLog.i(TAG, "Interstitial Clicked");
                // A click sets the same complete status that the end of video playback sets below.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }
        });
        interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                TZLog.i(TAG,"Video Started");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }

            @Override
            public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
                TZLog.i(TAG,"Video Ended");
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }
        });
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first newInstance call.
     */
    public static class AppLovinInterstitialServiceImplHolder {
        private static AppLovinInterstitialServiceImpl INSTANCE = new AppLovinInterstitialServiceImpl();

        private AppLovinInterstitialServiceImplHolder() {}
    }
}
