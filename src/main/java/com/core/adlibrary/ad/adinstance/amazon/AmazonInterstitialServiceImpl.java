/*
 * Wraps an Amazon SDK interstitial in the library's interstitial service as one lazily created
 * shared instance. init builds the InterstitialAd, attaches the listener and registers the
 * configured app key. startLoad and startPlay choose a status by asking the ad object itself
 * through isLoading and isReady. The inner listener turns SDK callbacks into status updates. init
 * must run before startLoad or startPlay, or both report NOT_INIT, and destroyInstance returns the
 * service to that state.
 */
package com.core.adlibrary.ad.adinstance.amazon;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

public class AmazonInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    public static final String TAG="AmazonInterstitialServiceImpl";

    public static final String AD_NAME="AmazonInterstitialServiceImpl";
    public InterstitialAd interstitialAd;

    /**
     * Returns the single instance from the nested holder class, which the JVM initializes on first
     * access, so it is created once and only when first asked for.
     */
    public static AmazonInterstitialServiceImpl getInstance() {
        return AdmobServiceImplHolder.INSTANCE;
    }

    private static class AdmobServiceImplHolder {
        public static AmazonInterstitialServiceImpl  INSTANCE = new AmazonInterstitialServiceImpl ();
    }

    @Override
    public void destroyInstance() {
        // With the reference gone, startLoad and startPlay take their NOT_INIT branches until init
        // runs again.
        interstitialAd = null;
    }

    @Override
    public void init() {
        // The listener is set right after construction, before any loadAd call, so every load
        // callback reaches this service.
        interstitialAd = new InterstitialAd(mContext);

        interstitialAd.setListener(new AmazonAdListener());

        // setAppKey may throw IllegalArgumentException for a rejected key; it is caught and logged
        // so init still returns with the ad object in place.
        try {
            TZLog.e(TAG, "Amazon init key: " + getAdInstanceConfiguration().key);
            AdRegistration.setAppKey(getAdInstanceConfiguration().key);
        } catch (IllegalArgumentException e) {
            TZLog.e(TAG, "Amazon IllegalArgumentException thrown: " + e.toString());
        }
    }

    @Override
    public void startLoad() {

        // The checks run in order: no ad, load in flight, ad ready, then start a load. A ready ad
        // is never reloaded, and a second call during a load sends no new request. For example,
        // two quick calls give LOAD_START and then IS_LOADING.
        if (interstitialAd == null) {
            TZLog.i(TAG, "Amazon null == mInterstitialAd");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (interstitialAd.isLoading()) {
            TZLog.i(TAG, "Amazon is Loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (interstitialAd.isReady()) {
            TZLog.i(TAG, "Amazon is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            interstitialAd.loadAd();
            TZLog.i(TAG, "Amazon start load");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);

        }
    }

    @Override
    public void startPlay() {
        // Only an ad reporting isReady is shown, and PLAY_START is set as soon as showAd returns
        // rather than from a callback.
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!interstitialAd.isReady()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            interstitialAd.showAd();
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    /**
     * A non-static inner class, so it can call the enclosing service's setAdStatus; callbacks not
     * overridden keep DefaultAdListener's behaviour.
     */
    class AmazonAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, final AdProperties adProperties) {
            TZLog.i(TAG, adProperties.getAdType().toString()
                    + "Amazon ad loaded successfully.");
            // Of all the status updates here, only this one passes the extra
            // AD_CALL_BACK_LOAD_READY argument.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY,AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            TZLog.i(TAG, "Amazon Ad failed to load. Code: "
                    + error.getCode() + ", Message: " + error.getMessage());
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdDismissed(final Ad ad) {
            TZLog.i(TAG, "Amazon Ad has been dismissed by the user.");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

    }

}
