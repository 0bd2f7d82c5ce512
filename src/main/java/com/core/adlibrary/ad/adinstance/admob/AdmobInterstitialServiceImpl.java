/*
 * Wraps AdMob interstitial ads in the base library's load and play status machine, reached through
 * a holder-class singleton. init must run before startLoad, because it captures the activity used
 * for showing and the placement id that startLoad compares against. startLoad issues an
 * asynchronous load whose callback stores the ad and sets LOAD_READY. startPlay shows that ad only
 * while the status is LOAD_READY. The ad reference and the status are shared with the SDK
 * callbacks, and a launch-blocked listener registered with AdIntentBinderGuard is removed by
 * whichever show outcome arrives.
 */
package com.core.adlibrary.ad.adinstance.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import util.UserIdHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import me.core.app.im.util.AdIntentBinderGuard;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

/**
 * admob插页广告实现
 */
public class AdmobInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private static final String TAG = "AdmobInterstitialServiceImpl";
    private static final String AD_NAME = "AdmobInterstitialServiceImpl";
    /**
     * Non-null only between a successful load and the show, the failure, the blocked launch or
     * destroyInstance that clears it; startPlay treats null as nothing to show.
     */
    private InterstitialAd mInterstitialAd = null;
    private Activity mActivity = null;
    /**
     * Placement id captured by the last init; it is null until init runs, so startLoad depends on
     * init having been called first.
     */
    private String mLastPlacement = null;

    public static class AdmobServiceImplHolder {
        private static AdmobInterstitialServiceImpl INSTANCE = new AdmobInterstitialServiceImpl();

        private AdmobServiceImplHolder() {
        }
    }

    public static AdmobInterstitialServiceImpl getInstance() {
        return AdmobInterstitialServiceImpl.AdmobServiceImplHolder.INSTANCE;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity, "admob interstitial activity cannot be null");
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        // The completion listener is empty, so loading does not wait for SDK initialization to
        // finish.
        MobileAds.initialize(mActivity, initializationStatus -> {
        });

    }

    @Override
    public void destroyInstance() {
        mInterstitialAd = null;
    }

    @Override
    public void startLoad() {

        // A request is already pending, so no second load is issued; the status is only reported
        // as still loading.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // A loaded ad is kept as is, and the READY status is set again instead of fetching a new
        // ad.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // The configured placement changed since the last init, so init is re-run to refresh the
        // activity and mLastPlacement before loading.
        if(!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            init();
        }
        // Set before the request so that repeat calls made while the callback is pending take the
        // early return above.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads with the base class's mContext rather than mActivity; the result arrives only
        // through the callback below.
        InterstitialAd.load(mContext, getAdInstanceConfiguration().adPlacementId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                    }
                });
    }

    @Override
    public void startPlay() {

        // No loaded ad, or it was already consumed by a show or a failure.
        if (mInterstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {

            // The content callback is attached before show so that none of the SDK's show events
            // are missed.
            setInterstitialAdListener();
            // clearAdLaunchBlockedListener is invoked in the FullScreenContentCallback methods
            // below and whenever show() throws. After a normal show() the listener stays set,
            // so the latch can still catch the AdActivity launch that follows.
            final AtomicBoolean launchBlocked = new AtomicBoolean(false);
            // compareAndSet makes the error handling run at most once, even if the guard invokes
            // this runnable more than once.
            AdIntentBinderGuard.setAdLaunchBlockedListener(new Runnable() {
                @Override
                public void run() {
                    if (launchBlocked.compareAndSet(false, true)) {
                        TZLog.e(TAG, "AdMob AdActivity launch blocked (oversized Intent/Binder)");
                        mInterstitialAd = null;
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
                    }
                }
            });
            // Stays false when show throws, which tells the finally block to drop the listener.
            boolean showReturned = false;
            try {
                mInterstitialAd.show(mActivity);
                showReturned = true;
            } catch (RuntimeException e) {
                TZLog.e(TAG, "AdMob interstitial show failed: " + e.getMessage());
                mInterstitialAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
                return;
            } finally {
                // Cleared when show() did not return normally, or once the latch has fired.
                if (!showReturned || launchBlocked.get()) {
                    AdIntentBinderGuard.clearAdLaunchBlockedListener();
                }
            }
            // When the latch fired during show, PLAY_PLAY_ERROR is already set, and PLAY_START
            // must not overwrite it.
            if (launchBlocked.get()) {
                return;
            }
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            // An ad exists but the status is not READY, for example PLAY_START after a show whose
            // callbacks have not arrived yet.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }


    private void setInterstitialAdListener() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                super.onAdDismissedFullScreenContent();
                // Each terminal callback clears the guard listener so that a later launch is not
                // blamed on this ad.
                AdIntentBinderGuard.clearAdLaunchBlockedListener();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when fullscreen content failed to show.
                super.onAdFailedToShowFullScreenContent(adError);
                AdIntentBinderGuard.clearAdLaunchBlockedListener();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                super.onAdShowedFullScreenContent();
                AdIntentBinderGuard.clearAdLaunchBlockedListener();
                // Dropping the reference makes a second startPlay report NOT_INIT instead of
                // showing the same ad again.
                mInterstitialAd = null;
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        });
    }
}
