/*
 * Loads and shows AppLovin interstitials through the base library's video ad-instance contract.
 * init starts the SDK and creates one interstitial dialog bound to the configured activity.
 * startLoad asks the SDK ad service for the next interstitial and keeps it in currentAd with READY
 * status. startPlay renders that ad in the dialog and maps display, click and video playback
 * events to statuses. init must run first; until then startLoad and startPlay report
 * PLAY_NOT_INIT.
 */
package com.elrania.adlibrary.ad.adinstance.applovin;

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

/**
 * 获取AppLovin插屏广告实例
 */
public class AppLovinInterstitialServiceImpl extends AbstractVideoAdInstanceService {

    private static final String TAG = "AppLovinInterstitial";
    private static final String AD_NAME = "AppLovin";

    /**
     * Created once in init and reused for every show; while it is null, both startLoad and
     * startPlay report PLAY_NOT_INIT.
     */
    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Last received ad; it is not cleared after showing, so only the status moving to a play state
     * makes the next startLoad fetch a new one.
     */
    private AppLovinAd currentAd;

    public static class AppLovinInterstitialServiceImplHolder {
        private static AppLovinInterstitialServiceImpl INSTANCE = new AppLovinInterstitialServiceImpl();

        private AppLovinInterstitialServiceImplHolder() {
        }
    }

    /**
     * Returns the shared holder singleton; no new object is created per call.
     */
    public static AppLovinInterstitialServiceImpl newInstance() {
        return AppLovinInterstitialServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().activity);
        interstitialAd =
                AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getAdInstanceConfiguration().activity),
                        getAdInstanceConfiguration().activity);
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void startLoad() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        // A READY ad is kept and reported again. There is no loading guard, so a call while a
        // request is pending sends another request, and the later callback overwrites currentAd.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);

        // Here the SDK instance is looked up from the activity's Application, while init used the
        // activity itself.
        AppLovinSdk.getInstance(getAdInstanceConfiguration().activity.getApplication()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        currentAd = ad;
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                    }
                });
    }

    @Override
    public void startPlay() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            // A READY status with no stored ad reports IS_NOT_READY instead of rendering nothing.
            if (currentAd == null) {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                return;
            }

            interstitialAd.showAndRender(currentAd);
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {

                @Override
                public void adDisplayed(AppLovinAd ad) {
                    // Both statuses are reported at display time, START then COMPLETE, so an
                    // interstitial counts as complete as soon as it appears.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });

            interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            });

            interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                // The end of playback is ignored, because completion was already reported when the
                // ad was displayed.
                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed,
                                               boolean fullyWatched) {
                }
            });
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // Nothing to destroy
    }
}
