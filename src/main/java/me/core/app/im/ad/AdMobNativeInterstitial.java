/*
 * Adapts a NativeInterstial dialog to the InterstitialAD interface. showInterstitial either starts
 * a load through loadAd or, when a preloaded ad is ready, shows it at once.
 * NativeInterstitialListener then reacts to the load result. loadStatus, showRequested and
 * needPreLoad decide between loading and showing, while requestShowing, set by cancel and cleared
 * by reset, suppresses showing. Results go to eventListener with ad type code 34. init has to run
 * first so that nativeInterstitial exists. The video and offers entry points return false, and the
 * lifecycle hooks do nothing.
 */
package me.core.app.im.ad;

import android.app.Activity;

import java.util.HashMap;

import me.core.app.im.adinterface.AdNotifier;
import me.core.app.im.adinterface.InterstitialAD;
import me.core.app.im.adinterface.InterstitialEventListener;
import me.core.app.im.dialog.NativeInterstial;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * loadStatus moves from NONE to LOADING, then to LOADED or FAILED, and back to NONE when the ad
 * is shown. Only requestShowing is guarded by lock.
 */
public class AdMobNativeInterstitial implements InterstitialAD {

    /**
     * Created by init for the activity passed there.
     */
    public NativeInterstial nativeInterstitial;
    public Activity activity;
    public Object lock = new Object();
    /**
     * True after cancel() until reset(), and read through the lock as the cancel flag.
     */
    public boolean requestShowing = false;
    /**
     * Reported by isShowing. cancel and reset both clear it.
     */
    public boolean showing = false;

    public int loadStatus = STATUS_NONE;

    /**
     * Set by showAd. onAdLoaded uses it to tell an explicit show request from a silent preload.
     */
    public boolean showRequested = false;
    /**
     * When true, a finished load without a show request stays LOADED for later, and a later showAd
     * shows it at once.
     */
    public boolean needPreLoad = false;
    public int placement = -1;


    public InterstitialEventListener eventListener;

    private static final String TAG = "AdMobNativeInterstitialManager";
    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOADED = 2;
    private static final int STATUS_FAILED = 3;

    public static Activity getActivity(AdMobNativeInterstitial obj) {
        return obj.activity;
    }

    public static NativeInterstial getNativeInterstitial(AdMobNativeInterstitial obj) {
        return obj.nativeInterstitial;
    }

    public static InterstitialEventListener getEventListener(AdMobNativeInterstitial obj) {
        return obj.eventListener;
    }

    public static boolean isShowRequested(AdMobNativeInterstitial obj) {
        return obj.showRequested;
    }

    public static boolean isNeedPreLoad(AdMobNativeInterstitial obj) {
        return obj.needPreLoad;
    }

    public static void assignEventListener(AdMobNativeInterstitial obj, InterstitialEventListener listener) {
        obj.eventListener = listener;
    }

    public static void assignLoadStatus(AdMobNativeInterstitial obj, int status) {
        obj.loadStatus = status;
    }

    /**
     * Despite its name this returns requestShowing, the flag that cancel sets.
     */
    public static boolean isRequestCanceled(AdMobNativeInterstitial obj) {
        return obj.getRequestShowingSync();
    }

    /**
     * Access goes through the lock so that a cancel made on another thread is seen here.
     */
    private boolean getRequestShowingSync() {
        synchronized (lock) {
            return requestShowing;
        }
    }

    private void setRequestShowingSync(boolean request) {
        synchronized (lock) {
            requestShowing = request;
        }
    }

    @Override
    public void init(Activity activity, String nickId, AdNotifier notifier, HashMap extra) {
        // The notifier and extra arguments are not used.
        TZLog.i(TAG, "init activity = " + activity + " ; userId = " + nickId + " ; ");
        this.activity = activity;
        nativeInterstitial = new NativeInterstial(activity);
    }

    @Override
    public boolean isVideoAvailable() {
        return false;
    }

    @Override
    public boolean showVideo(Activity activity) {
        return false;
    }

    @Override
    public void showInterstitial(Activity activity, int adType) {
        TZLog.i(TAG, "showInterstitial activity = " + activity);
        this.activity = activity;
        showAd();
    }

    private void showAd(){
        TZLog.i(TAG,"showAd  mLoadStatus = "+loadStatus+"   mNeedPreLoad = "+needPreLoad);
        showRequested = true;
        // pre load ad.
        if (!needPreLoad ||  loadStatus == STATUS_NONE ||  loadStatus == STATUS_FAILED) {
            TZLog.i(TAG,"showAd need load");
            loadAd();
            return;
        }

        switch (loadStatus) {
            case STATUS_LOADED:
                TZLog.i(TAG,"showAd isCanceled = "+getRequestShowingSync());
                if (!getRequestShowingSync()) {
                    TZLog.i(TAG,"showAd quickly");
                    if (eventListener != null) {
                        eventListener.onResponseSuccessful(34);
                    }
                    // Resetting to NONE before showing means the next showAd starts a fresh load.
                    loadStatus = STATUS_NONE;
                    nativeInterstitial.show();
                }
                break;
            // loadAd installs a new listener on nativeInterstitial and keeps the status LOADING.
            case STATUS_LOADING:
            case STATUS_FAILED:
                loadAd();
                break;
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean showOffers(Activity activity) {
        return false;
    }

    @Override
    public void cancel() {
        setRequestShowingSync(true);
        showing = false;
    }

    @Override
    public void reset() {
        setRequestShowingSync(false);
        showing = false;

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void deInit(Activity activity) {
        TZLog.i(TAG, "deInit " + activity);
        this.activity = null;
    }

    @Override
    public void setAdNotifier(AdNotifier notifier) {

    }

    @Override
    public void setEventListener(InterstitialEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public class NativeInterstitialListener implements NativeAdCallback{
        @Override
        public void onAdEvent(int event, int errorCode) {
            TZLog.i(TAG, "AdMobInterstitialManager ad failed");
            if (eventListener != null) {
                eventListener.onResponseFailed(34);
                eventListener = null;
            }
            loadStatus = STATUS_FAILED;
        }

        @Override
        public void onAdLoaded(int type) {
            TZLog.i(TAG, "AdMobInterstitialManager ad loaded mInterstitialAd = "+nativeInterstitial+" ; mActivity = "+activity);
            if (nativeInterstitial != null) {
                loadStatus = STATUS_LOADED;
                TZLog.i(TAG,"AdMobInterstitialManager onAdLoadad mIsRequestShowing = "+showRequested+"  mNeedPreLoad = "+needPreLoad+" isCancel = "+getRequestShowingSync());
                // Because && binds tighter than ||, the ad is kept loaded without showing in two
                // cases. One is a preload that nobody asked to show. The other is a cancelled
                // request, whatever needPreLoad is.
                if (needPreLoad && !showRequested || getRequestShowingSync()) {
                    return;
                }
                TZLog.i(TAG, "AdMobInterstitialManager onAdLoaded not cancel, just show, mEventListener = "+eventListener);
                if (eventListener != null) {
                    eventListener.onResponseSuccessful(34);
                }
                // The ad is shown only if the requesting activity is still the current one.
                // Otherwise success has already been reported, and the status stays LOADED.
                if (DTApplication.getInstance().getCurrentActivity() == activity) {
                    loadStatus = STATUS_NONE;
                    nativeInterstitial.show();
                }
            } else {
                loadStatus = STATUS_FAILED;
            }
        }
    }

    /**
     * Does nothing while an ad is LOADED. Without init, nativeInterstitial is null, so no request
     * is made, yet the status still becomes LOADING.
     */
    public void loadAd(){
        if (loadStatus != STATUS_LOADED) {
            TZLog.i(TAG, "AdMobInterstitialManager loadAd mInterstitialAd = " + nativeInterstitial);
            if (nativeInterstitial != null) {
                nativeInterstitial.setNativeAd(new NativeInterstitialListener());
            }
            loadStatus = STATUS_LOADING;
        }
    }


}
