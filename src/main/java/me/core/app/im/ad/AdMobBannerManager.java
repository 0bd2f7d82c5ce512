/*
 * Loads a Google Mobile Ads banner and reports the result to one pending AdRequestCallback, or
 * posts an EventBus event when no callback is set. showAd starts a 10-second DTTimer, then gets an
 * AdView from ensureAdView and loads it with adRequest, which initAdRequest builds.
 * BannerAdListener and onTimer each cancel the timer when they fire, so the load callbacks and the
 * timeout stop each other. On success, and on most failure paths, the callback is cleared after it
 * is notified. Every result is reported with ad type code 28.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.AdClickEvent;
import me.core.app.im.event.AdLoadFailedEvent;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

public class AdMobBannerManager implements AdShowController, DTTimer.TimerListener {
    /**
     * A single banner, reused by later showAd calls as long as the activity class and orientation
     * stay the same.
     */
    public AdView adView = null;

    public DTTimer timer;
    public AdRequest adRequest;
    /**
     * lastActivityName and lastOrientation record which activity and orientation the current
     * adView was built for. The value -1 means none has been recorded yet.
     */
    public String lastActivityName = null;
    /**
     * Set by setAdListener, and cleared once a result or timeout has been reported to it.
     */
    public AdRequestCallback callback;
    public int lastOrientation = -1;
    
    private static final String TAG = "AdMobManager";

    /**
     * The context is ignored, because the view is created later from an Activity.
     */
    public AdMobBannerManager(Context context) {
    }

    @Override
    public void setAdListener(AdRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Example: after showAd from activity A in portrait, a call from A in landscape sees a changed
     * orientation. It destroys the old view and builds a new one for A. With a null activity, an
     * existing view is returned as it is. If no view exists yet, createAdView(null) is called.
     */
    public final AdView ensureAdView(Activity activity) {
        if (adView == null) {
            if (activity != null) {
                lastActivityName = activity.getClass().getName();
                lastOrientation = activity.getResources().getConfiguration().orientation;
            }
            createAdView(activity);
        } else if (activity != null) {
            String activityName = activity.getClass().getName();
            int orientation = activity.getResources().getConfiguration().orientation;
            if (!activityName.equals(lastActivityName) || orientation != lastOrientation) {
                lastActivityName = activityName;
                lastOrientation = orientation;
                // The old view is destroyed before its reference is dropped, because createAdView
                // overwrites adView without releasing it.
                adView.destroy();
                adView = null;
                createAdView(activity);
            }
        }
        return adView;
    }

    public void initAdRequest() {
        TZLog.i(TAG, "AdMobManager init");
        try {
            adRequest = new AdRequest.Builder().build();
        } catch (ArithmeticException ex) {
            TZLog.e(TAG, "admob init error");
        }

    }

    public final void createAdView(Activity activity) {
        adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(new BannerAdListener());

        // Full-width banner with the standard banner height.
        AdSize size = new AdSize(FULL_WIDTH, AdSize.BANNER.getHeight());
        adView.setAdSize(size);
    }

    public class BannerAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            TZLog.i(TAG, "AdMobManager Ad closed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            super.onAdFailedToLoad(errorCode);
            TZLog.i(TAG, "AdMobManager Ad onload failed");
            // The timer is stopped first so that onTimer cannot report a second failure for the
            // same request.
            cancelTimeout();
            AdRequestCallback myCallback = getCallback(AdMobBannerManager.this);
            if(myCallback != null){
                myCallback.onRequestFailed(28);
                assignCallback(AdMobBannerManager.this, null);
            } else {
                // With no caller waiting, for example after a timeout has already cleared the
                // callback, the failure is broadcast instead.
                EventBus.getDefault().post(new AdLoadFailedEvent(28));
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Preconditions.checkNotNull("adView should not be null", getAdView(AdMobBannerManager.this));  

            Thread mainThread = Looper.getMainLooper().getThread();
            Thread currentThread = Thread.currentThread();
            Preconditions.checkState("should not be called in background thread",
                    mainThread.getId() == currentThread.getId());

            TZLog.i(TAG, "AdMobManager Ad onload success");
            cancelTimeout();
            // On this path the callback is notified but not cleared.
            if (getAdView(AdMobBannerManager.this) == null) {
                TZLog.e(TAG, "adView is null!");
                AdRequestCallback myCallback = getCallback(AdMobBannerManager.this);
                if (myCallback != null) {
                    myCallback.onRequestFailed(28);
                }
            } else if (getCallback(AdMobBannerManager.this) != null) {
                // The loaded view is wrapped in an EmptyShowcaseAd typed 28 for the caller. If the
                // callback was already cleared by a timeout, the loaded banner is not delivered.
                EmptyShowcaseAd showcase = new EmptyShowcaseAd();
                showcase.setView(getAdView(AdMobBannerManager.this));
                showcase.setAdType(28);
                getCallback(AdMobBannerManager.this).onRequestSuccess(showcase);
                assignCallback(AdMobBannerManager.this, null);
            }

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            TZLog.i(TAG, "AdMobManager Ad opened");
            // An opened ad is reported as a click event carrying type 28.
            AdClickEvent adEvent = new AdClickEvent();
            adEvent.setAdType(28);
            EventBus.getDefault().post(adEvent);
        }

    }

    private static final int FULL_WIDTH = -1;

    /**
     * Cancelling first discards any running timer, and cancelTimeout also nulls the field, so a
     * fresh 10000 ms timer is created on every call.
     */
    public void startTimeout() {
        cancelTimeout();
        if (timer == null) {
            timer = new DTTimer(10000L, false, this);
        }
        timer.startTimer();
    }

    public void cancelTimeout() {
        if (timer != null) {
            timer.stopTimer();
            timer = null;
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i(TAG, "AdMobManager request ad timeout");
        cancelTimeout();
        if (callback != null) {
            callback.onRequestFailed(28);
            callback = null;
        }
    }

    @Override
    public void setPlacement(int placement) {
        
    }

    /**
     * These static accessors let the inner listener read and replace the outer instance's fields.
     */
    public static AdView getAdView(AdMobBannerManager obj) {
        return obj.adView;
    }


    public static AdRequestCallback getCallback(AdMobBannerManager obj) {
        return obj.callback;
    }

    public static void assignCallback(AdMobBannerManager obj, AdRequestCallback cb) {
        obj.callback = cb;
    }
    @Override
    public void showAd(Activity activity) {
        TZLog.i(TAG,"AdMobManager showAd");
        // The timeout starts before the load so that a load that never calls back still produces a
        // failure.
        startTimeout();

        BaseAdView ad = ensureAdView(activity);
        if (ad != null) {
            ad.loadAd(adRequest);
        }
        
    }

}
