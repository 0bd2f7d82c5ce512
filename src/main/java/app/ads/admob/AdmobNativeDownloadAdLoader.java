/*
 * Keeps a static queue of AdMob native ads whose call to action reads as an install button,
 * refilling it in the background and handing out batches of at most three. init stores the
 * application context and starts prefetching. getNextAdWithListener answers at once from the
 * queue, or parks the listener and arms a timeout. prefetchAd schedules loadNextAd on the main
 * thread, and the SDK callbacks feed handleAdLoaded or handleAdError, which deliver to the parked
 * listener, retry or prefetch again. Whichever of a load, retry exhaustion or the timer answers
 * the parked listener first also clears it, so it is answered once.
 */
package app.ads.admob;

import android.content.Context;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.base.DownloadNativeAdLoaderListener;
import com.core.adlibrary.ad.loader.base.NativeDownloadAdLoader;
import com.core.adlibrary.ad.tool.ToolsForAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.download.callback.DownloadAdCallback;
import app.stats.GaTracker;
import app.ad.util.AdUtils;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class AdmobNativeDownloadAdLoader implements NativeDownloadAdLoader {
    private final static String TAG = "AMNativeDownloadAdLoader";

    /**
     * Holds NativeAd objects, newest at the end, where takeOffers removes them. It is created in
     * init, and several methods iterate or add to it on the assumption that init has run.
     */
    public static List sAdMobDownloadNativeAdQueue;

    /**
     * Failures since the last success or new request; retryOrDeliver allows three retries before
     * giving up.
     */
    public int retryCount = 0;
    /**
     * Handed unchanged to DTTimer and replaced by the caller's value on each
     * getNextAdWithListener.
     */
    public int timeOutSecond = 1000;
    /**
     * Starts out empty, so get() returns null until init stores the application context.
     */
    public WeakReference contextRef = new WeakReference(null);
    public DTTimer timeoutTimer;
    public DownloadAdCallback adCallback = null;

    /**
     * The caller waiting for a batch; it is non-null only while a getNextAdWithListener request is
     * still unanswered.
     */
    public DownloadNativeAdLoaderListener loaderListener = null;

    public boolean initialized = false;
    /**
     * When false, loadNextAd drops a scheduled load and handleAdLoaded stops the prefetch chain;
     * close clears it, and prefetchAd sets it again.
     */
    public boolean loading = false;
    public int offerSize;

    /**
     * The previous loaded ad's headline and the run of consecutive loads that repeated it;
     * prefetchAd pauses at five repeats.
     */
    public String lastAdTitle = "";
    public int sameAdTitleCount = 0;

    /**
     * Maps a builder's hashCode to the ad it loaded, so that builder's impression callback can
     * find the ad again.
     */
    public Map pendingAds = new HashMap();

    /**
     * Number of loads in flight. prefetchAd starts a load only when this is zero, so at most one
     * load runs at a time. handleAdLoaded and handleAdError decrement it, as does loadNextAd when
     * it starts no load.
     */
    public static int pendingRequestCount = 0;


    /**
     * System.nanoTime of the latest load start, used for the one-second spacing and the 30-second
     * pause in prefetchAd.
     */
    public static long lastLoadTimeNanos = 0;

    public static abstract class InstanceHolder {
        /**
         * Created when the holder class is initialised; every caller of getInstance shares this
         * one loader.
         */
        public static AdmobNativeDownloadAdLoader INSTANCE = new AdmobNativeDownloadAdLoader();
        public static AdmobNativeDownloadAdLoader getInstance() { return INSTANCE; }
    }

    public static AdmobNativeDownloadAdLoader getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setAdCallback(DownloadAdCallback callback) {
        adCallback = callback;
    }

    /**
     * Keeps only the application context, so an Activity passed in is not kept. initialized is set
     * after the first prefetch is scheduled, and getNextAdWithListener rejects calls until then.
     */
    public void init(Context context) {
        loading = true;
        contextRef = new WeakReference(context.getApplicationContext());
        onInitialized();
        TZLog.i(TAG, "init");
        if(sAdMobDownloadNativeAdQueue == null) {
            sAdMobDownloadNativeAdQueue = new ArrayList();
        }

        resetRetryCount();
        prefetchAd();
        initialized = true;
    }
    public final void onInitialized() {

    }

    /**
     * When the wait expires, the parked listener gets whatever the queue holds, even fewer than
     * offerSize, or "Time out" if it is empty.
     */
    public class TimeoutTimerListener implements DTTimer.TimerListener {
        @Override
        public void onTimer(DTTimer timer) {
            TZLog.i(TAG, "onTimer mAdLoaderListener = " + loaderListener);


            if(loaderListener != null) {
                List adQueue = sAdMobDownloadNativeAdQueue;
                if ( adQueue!= null && adQueue.size() > 0) {
                    List offers = takeOffers(sAdMobDownloadNativeAdQueue, offerSize);
                    if (offers != null) {
                        GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_size", "" + offers.size(), 0);
                    }
                    loaderListener.onAdLoadSuccess(offers);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_error", "Time out", 0);
                    loaderListener.onAdLoadError("Time out");
                }

                loaderListener = null;
            }
        }
    }


    /**
     * The existing timer is stopped and dropped first, so the check below always builds a new
     * timer with the current timeOutSecond.
     */
    public final void startTimeout() {
        cancelTimeout();

        if(timeoutTimer == null) {
            timeoutTimer = new DTTimer(timeOutSecond, false, new TimeoutTimerListener());
        }
        timeoutTimer.start();

    }

    public final void cancelTimeout() {
        if(timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }
    }

    /**
     * Takes from the end, newest first: a queue [A,B,C,D] with offerSize 2 returns [D,C] and
     * leaves [A,B]. An offerSize of zero or less returns an empty list.
     */
    public final List takeOffers(List adQueue, int offerSize) {
        List offers = new ArrayList();
        if(adQueue != null) {
            int i = adQueue.size() - 1;
            while(i >= 0 && offers.size() < offerSize) {
                offers.add(convertToAdInfo((NativeAd) adQueue.remove(i)));
                i --;
            }
        }
        return offers;
    }


    @Override
    public void getNextAdWithListener(DownloadNativeAdLoaderListener listener, int timeOutSecond, int offerSize) {
        loading = true;
        if(!initialized) {
            GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_error", "not init, please call init(Context)", 0);
            listener.onAdLoadError("not init, please call init(Context)");
            return;
        }
        // Capped at three: a request for 5 becomes 3, a request for 2 stays 2.
        this.offerSize = offerSize <= 3 ? offerSize : 3;
        resetRetryCount();
        TZLog.i(TAG, "getNextAdWithListener AdMobNativeAdLoaderListener = " + listener + " ; timeOutSecond = " + timeOutSecond);


        this.timeOutSecond = timeOutSecond;
        // Compares against the uncapped parameter or three. Asking for 5 with 3 queued answers at
        // once with 3, while asking for 2 with only 1 queued parks the listener.
        if(sAdMobDownloadNativeAdQueue != null && (sAdMobDownloadNativeAdQueue.size() >= offerSize || sAdMobDownloadNativeAdQueue.size() >= 3)) {
            List offers = takeOffers(sAdMobDownloadNativeAdQueue, this.offerSize);
            if(offers != null) {
                GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_size", "" + offers.size(), 0);
            }
            listener.onAdLoadSuccess(offers);
            this.loaderListener = null;
        } else {
            this.loaderListener = listener;
        }

        // Runs even after an immediate answer, to refill the queue; the timer then fires with no
        // listener and does nothing.
        prefetchAd();
        startTimeout();
    }

    public final boolean isNewAd(NativeAd ad) {
        return isUniqueAd(ad);
    }

    public void close() {
        TZLog.i(TAG, "close");
        loading = false;
        this.adCallback = null;
    }

    public final String getAdmobPackageName(NativeAd facebookNativeAd) {
        return ToolsForAd.getAdmobPackageName(facebookNativeAd);
    }

    /**
     * Compares headlines only, and only with ads still queued; a null ad or headline counts as not
     * unique.
     */
    public final boolean isUniqueAd(NativeAd ad) {

        if (ad == null || ad.getHeadline() == null) {
            return false;
        }

        String title = ad.getHeadline();

        for (NativeAd nativeAd : (List<NativeAd>) sAdMobDownloadNativeAdQueue) {

            String existAdTitle = nativeAd.getHeadline();
            if(title.equals(existAdTitle)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each early return undoes the increment that prefetchAd made when it scheduled this call, so
     * the in-flight count returns to zero.
     */
    public final void loadNextAd() {
        if(!loading) {
            pendingRequestCount --;
            return;
        }
        if (contextRef == null) {
            pendingRequestCount --;
            return;
        }
        Context context = (Context)contextRef.get();

        // If the stored context has been collected no load can start, and a parked listener is
        // failed at once instead of waiting for the timer.
        if(context == null) {
            pendingRequestCount --;
            if(loaderListener != null) {
                GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_error", "Context is null", 0);
                loaderListener.onAdLoadError("Context is null");
                loaderListener = null;
            }
            return;
        }
        AdLoader.Builder builder;
        TZLog.i(TAG, "loadNextAd 开始请求广告啦");
        // Recorded before the request is built, so the spacing in prefetchAd measures from load
        // start, not load end.
        lastLoadTimeNanos = System.nanoTime();
        builder = new AdLoader.Builder(context, AppConfig.getInstance().getAppCommonConfig().amAdAppkey);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Keyed by this builder's hashCode, which the impression callback created on the
                // same builder uses to take it back.
                pendingAds.put(builder.hashCode(), ad);
                handleAdLoaded(ad);
            }
        });
        NativeAdOptions adOptions = (new NativeAdOptions.Builder())
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                handleAdError(error.getCode());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Removing the entry means an ad's impression is reported to adCallback only once;
                // the same constant 34 is used as adProviderType in convertToAdInfo.
                NativeAd nativeAd = (NativeAd)pendingAds.remove(builder.hashCode());
                if (nativeAd != null) {
                    DownloadAdCallback callback = adCallback;
                    if (callback != null) {
                        DownloadNativeAdInfo adInfo = AdmobNativeDownloadAdLoader.this.convertToAdInfo(nativeAd);
                        callback.onDownloadProgress(adInfo, 34);
                    }

                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                TZLog.i(TAG, "onAdOpened");

            }
        }).build();

        adLoader.loadAd((new AdRequest.Builder()).build());
    }

    /**
     * Setting loading here means a prefetch after close resumes loading.
     */
    public void prefetchAd() {
        loading = true;
        if(pendingRequestCount > 0) {
            return;
        }

        // throttle loading while the same ad keeps coming back
        if(sameAdTitleCount >= 5) {
            // With five repeats, a last load 10 seconds ago stops here, while one 31 seconds ago
            // resets the count and continues.
            long offset = System.nanoTime() - lastLoadTimeNanos;
            if(offset < 30000000000L) {
                TZLog.i(TAG, "prefetchAd same ad load too frequently, stop loading!");
                return;
            } else {
                TZLog.i(TAG, "prefetchAd same ad can load, reset sameAdTitleCount");
                sameAdTitleCount = 0;
            }
        }

        // The default of 3 applies only before the queue exists. Otherwise it is cache size minus
        // queued minus in flight; with cache size 5 and 2 queued that is 3. A call still starts
        // only one load.
        int requestNumber = 3;
        if(sAdMobDownloadNativeAdQueue != null) {
            requestNumber = AppConfig.getInstance().getAppCommonConfig().admobCacheSize - sAdMobDownloadNativeAdQueue.size() - pendingRequestCount;
        }

        TZLog.i(TAG, "prefetchAd requestNumber = " + requestNumber);

        if(requestNumber > 0) {
            pendingRequestCount ++;
            // Milliseconds since the last load start, clamped to 0..1000, with delay 1000 minus
            // that. A load 300 ms ago gives a 700 ms delay, and a negative elapsed time gives the
            // full 1000 ms.
            long loadInterval = (System.nanoTime() - lastLoadTimeNanos) / 1000000L;
            if(loadInterval < 0) {
                loadInterval = 0;
            }

            if(loadInterval >= 1000L) {
                loadInterval = 1000L;
            }

            long delay = 1000L - loadInterval;
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    loadNextAd();

                }
            }, delay);
        } else {
            TZLog.i(TAG, "wait for loading am ad");
        }
    }

    public final void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * The failed load is no longer in flight, so the count drops before retryOrDeliver may call
     * prefetchAd, which needs it at zero.
     */
    public final void handleAdError(int errorCode) {
        pendingRequestCount --;
        TZLog.i(TAG, "loadNextAd onError:" + errorCode);
        GaTracker.getInstance().sendRoutedEvent("admob_native", AdProviderType.getName(34) + "_download_native_ad_loading_failed", ""+errorCode, 0);
        retryOrDeliver();
    }

    /**
     * Retries up to three times while a context exists and loading is on. On the next failure it
     * answers the parked listener from the queue or with "Load failed", then cancels the timeout.
     */
    public final void retryOrDeliver() {
        TZLog.i(TAG, "retry mCurrentRetryCounts = " + retryCount);
        if(contextRef == null) {
            return;
        }
        Context context = (Context)contextRef.get();
        if(retryCount < 3 && context != null && loading) {
            retryCount ++;
            prefetchAd();
        } else {
            if(loaderListener != null) {
                TZLog.i(TAG, "sAdMobDownloadNativeAdQueue.size = " + sAdMobDownloadNativeAdQueue.size());
                if(sAdMobDownloadNativeAdQueue != null && sAdMobDownloadNativeAdQueue.size() > 0 ) {

                    List offers = takeOffers(sAdMobDownloadNativeAdQueue, offerSize);
                    if(offers != null) {
                        GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_size", "" + offers.size(), 0);
                    }
                    loaderListener.onAdLoadSuccess(offers);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_error", "Load failed", 0);
                    loaderListener.onAdLoadError("Load failed");
                }

                loaderListener = null;
            }

            cancelTimeout();
        }
    }

    public final void handleAdLoaded(NativeAd ad) {
        // The count drops first so the prefetchAd at the end of this method can start the next
        // load.
        pendingRequestCount --;
        TZLog.i(TAG, "Admob loadNextAd onAdLoaded  ad = " + ad);
        if(ad != null && ad.getHeadline() != null) {
            String title = ad.getHeadline();
            if(title.equals(lastAdTitle)) {
                TZLog.i(TAG, "onAdLoaded title is same title = " + lastAdTitle +  " call to action = " + ad.getCallToAction());
                sameAdTitleCount ++;
            } else {
                TZLog.i(TAG, "onAdLoaded title is not same currentTitle = " + title +  " ; lastTitle = " + lastAdTitle);
                sameAdTitleCount = 0;
            }
            lastAdTitle = title;
        }
        // isNewAd runs before the add, so an ad whose headline is already queued is dropped,
        // though it still counted toward sameAdTitleCount above.
        if(isNewAd(ad) && AdUtils.isInstallButtonText(ad.getCallToAction())) {
            sAdMobDownloadNativeAdQueue.add(ad);

            if(loaderListener != null) {
                // Same threshold as in getNextAdWithListener; below it the listener keeps waiting
                // for more loads or the timer.
                if(sAdMobDownloadNativeAdQueue.size() >= offerSize || sAdMobDownloadNativeAdQueue.size() >= 3) {
                    List offers = takeOffers(sAdMobDownloadNativeAdQueue, offerSize);
                    if(offers != null) {
                        GaTracker.getInstance().sendRoutedEvent("admob_native", "offer_size", "" + offers.size(), 0);
                    }
                    loaderListener.onAdLoadSuccess(offers);

                    loaderListener = null;

                    cancelTimeout();
                }

            }

        }
        // A success resets the retry budget, so only consecutive failures exhaust it.
        resetRetryCount();
        //no matter new ad or not, continue load
        if(loading) {
            prefetchAd();
        }
    }

    /**
     * logo and bigImage stay null; the bind methods of AdmobNativeAdInfo load images from originAd
     * instead. A missing package name is reported, but the info is still returned.
     */
    public final DownloadNativeAdInfo convertToAdInfo(NativeAd originAd) {
        DownloadNativeAdInfo adInfo = new AdmobNativeAdInfo();
        adInfo.logo = null;
        adInfo.bigImage = null;
        adInfo.callToAction = originAd.getCallToAction();
        adInfo.title = originAd.getHeadline();
        adInfo.summary = originAd.getBody();
        adInfo.originAd = originAd;
        adInfo.packageName = getAdmobPackageName((NativeAd) originAd);

        adInfo.offerType = 8;
        adInfo.adProviderType = 34;
        TZLog.i(TAG, "title = " + adInfo.title + " ; packageName = " + adInfo.packageName);
        if(adInfo.packageName == null) {
            GaTracker.getInstance().sendRoutedEvent("admob_native", "cant_get_package_name", adInfo.title, 0);

        }

        return adInfo;
    }
}
