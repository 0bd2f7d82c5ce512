/*
 * Adapts a NativeInterstial dialog to the InterstitialAD interface. init builds the dialog for an
 * activity; showInterstitial stores the current activity and runs showAd, which either starts a
 * load through loadAd or, when loadStatus is 2, reports success and shows the dialog. loadStatus
 * is 0 after construction or deInit, 1 once loadAd starts a load, and 3 after a failure callback,
 * and 2 is treated as ready. Video and offer calls are unsupported and return false.
 */
package me.core.app.im.ad;

import android.app.Activity;

import java.util.HashMap;

import me.core.app.im.adinterface.AdNotifier;
import me.core.app.im.adinterface.InterstitialAD;
import me.core.app.im.adinterface.InterstitialEventListener;
import me.core.app.im.dialog.NativeInterstial;
import me.syvovik.app.im.log.TZLog;

public class NativeInterstitialManager implements InterstitialAD {
    private static final String TAG = "FBNativeInterstialManager";

    /**
     * Created in init and dropped in deInit; loadAd skips the load call while it is null.
     */
    public NativeInterstial interstitial;
    public Activity activity;
    public InterstitialEventListener listener;

    /**
     * Read and written only through the synchronized accessors; while true, a ready ad is not
     * shown.
     */
    public boolean canceled = false;
    public boolean showing = false;
    public int loadStatus = 0;
    public boolean showRequested = false;
    /**
     * When true, a ready-or-loading state is not reloaded on every show request.
     */
    public boolean needPreLoad = false;

    public int placement = -1;

    public NativeInterstitialManager() {
    }

    /**
     * Every onAdEvent is treated as a failure: it reports 39, clears the listener so that listener
     * hears at most one failure, and sets status 3.
     */
    public class NativeInterstitialLoadListener implements NativeAdCallback {

        @Override
        public void onAdLoaded(int resultCode) {
        }

        @Override
        public void onAdEvent(int errorCode, int adType) {
            TZLog.i(TAG, "ad failed");
            if (listener != null) {
                listener.onResponseFailed(39);
                listener = null;
            }
            loadStatus = 3;
        }
    }

    @Override
    public void deInit(Activity activity) {
        TZLog.i(TAG, "deInit " + activity);
        // The activity and the dialog built with it in init are both dropped.
        this.activity = null;
        interstitial = null;
        loadStatus = 0;
    }

    public static InterstitialEventListener getListener(NativeInterstitialManager nativeInterstitialManager) {
        return nativeInterstitialManager.listener;
    }

    public static void setListener(NativeInterstitialManager nativeInterstitialManager, InterstitialEventListener listener) {
        nativeInterstitialManager.listener = listener;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Lets code outside this class set any status, including 2.
     */
    public static void setLoadStatus(NativeInterstitialManager nativeInterstitialManager, int loadStatus) {
        nativeInterstitialManager.loadStatus = loadStatus;
    }

    @Override
    public void init(Activity activity, String userId, AdNotifier notifier, HashMap addressMap) {
        TZLog.i(TAG, "FBNativeInterstitialManager init activity = " + activity + " ; userId = " + userId + " ; ");
        this.activity = activity;
        interstitial = new NativeInterstial(activity);
    }

    private void showAd() {
        TZLog.i(TAG, "showAd  mLoadStatus = " + loadStatus + "   mNeedPreLoad = " + needPreLoad);
        showRequested = true;
        // With needPreLoad false, every show request starts a fresh load unless an ad is ready.
        if ((!needPreLoad && loadStatus != 2) || loadStatus == 0 || loadStatus == 3) {
            TZLog.i(TAG, "showAd need load");
            loadAd();
        } else if (loadStatus == 2) {
            TZLog.i(TAG, "showAd isCanceled = " + isCanceled());
            if (!isCanceled()) {
                TZLog.i(TAG, "showAd quickly");
                // Success is reported to the listener before the dialog is shown.
                if (listener != null) {
                    listener.onResponseSuccessful(39);
                }
                interstitial.show();
                showing = true;
            }
        } else {
            loadAd();
        }
    }

    /**
     * Clears the cancel flag and showing flag but keeps loadStatus, so a ready ad stays ready.
     */
    @Override
    public void reset() {
        setCanceled(false);
        showing = false;
    }

    @Override
    public void showInterstitial(Activity current, int adPosition) {
        TZLog.i(TAG, "showInterstitial activity = " + current);
        activity = current;
        showAd();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    @Override
    public void setEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * A ready ad is never reloaded; otherwise status becomes 1 even when no dialog exists to load.
     */
    public void loadAd() {
        if (loadStatus != 2) {
            TZLog.i(TAG, "FBbInterstitialManager loadAd mInterstitialAd = " + interstitial);
            if (interstitial != null) {
                interstitial.setNativeAd(new NativeInterstitialLoadListener());
            }
            loadStatus = 1;
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return false;
    }

    @Override
    public void setAdNotifier(AdNotifier notifier) {
        return;
    }

    @Override
    public boolean showVideo(Activity activity) {
        return false;
    }

    @Override
    public boolean showOffers(Activity activity) {
        return false;
    }

    private synchronized boolean isCanceled() {
        return canceled;
    }

    private synchronized void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Blocks a later quick show until reset clears the flag.
     */
    @Override
    public void cancel() {
        setCanceled(true);
        showing = false;
    }
}
