/*
 * Keeps a process-wide cache of AdMob native ads and refills it. Once init has supplied a context,
 * preCacheAds decides whether another request is needed. fetchAd then runs loadNextAd either at
 * once on the calling thread or 500 ms later on a lazily started HandlerThread. Each loaded ad
 * goes straight to the registered event listener on the UI thread or is appended to the cache.
 * Every successful load calls preCacheAds again, so the cache fills one request at a time.
 * Failures retry up to three times, and load, click and impression events go to analytics and to
 * the listeners.
 */
package app.ad.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class AdMobNativeAdLoader {

    private static final String TAG = "AdMobNativeAdLoader";

    /**
     * Fallback request count, used by preCacheAds only while init has not yet created adCache.
     */
    private int cacheSize = 2;

    /**
     * Loaded ads waiting to be shown, in arrival order: new ads are appended and consumers take
     * index 0. Created by the first init and left in place by later init calls.
     */
    private List adCache;

    /**
     * The ad most recently taken from the cache; impressions are reported to the listeners with
     * this ad, not with an ad delivered straight from a load.
     */
    private NativeAd currentAd;

    /**
     * Receives clicks and impressions; set by setListener or getNextAdWithListener.
     */
    private AdEventListener listener;

    /**
     * While set, newly loaded ads go straight to this listener on the UI thread instead of into
     * the cache; it also receives impressions.
     */
    private AdEventListener mSecondAdLoaderListsner;

    private Context context;

    /**
     * Retries made after consecutive failed loads; init and every successful load reset it to 0.
     */
    private int retryCount = 0;

    public boolean initialized = false;

    private HandlerThread handlerThread;

    private Handler handler;

    /**
     * Requests in flight, shared by the whole class. loadNextAd raises it and a load or a failure
     * carrying an error object lowers it; preCacheAds starts nothing while it is above 0.
     */
    private static int loadingCount = 0;


    /**
     * Returns the single instance, which the holder class creates on first access.
     */
    public static AdMobNativeAdLoader shared() {
        return AdMobNativeAdLoader.InstanceHolder.get();
    }

    private AdMobNativeAdLoader() {
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Serializes load starts from the calling thread and from the fetch HandlerThread on this
     * instance's lock.
     */
    private synchronized void loadNextAdSync() {
        loadNextAd();
    }

    private synchronized void fetchAbdInMainThread(){
        loadNextAdSync();
    }
    /**
     * Retries only while retryCount is 0, 1 or 2, each time stepping it up and calling fetchAd,
     * and only if a context exists. A pending requestAd listener is told of the failure and
     * cleared whether or not a retry started, so it hears once.
     */
    private void retryLoad() {
        TZLog.i(TAG, "retry mCurrentRetryCounts = " + retryCount);
        if (retryCount < 3) {
            if (context != null) {
                ++retryCount;
                fetchAd();
            }
        }
        if (mAdLoadListener != null) {
            mAdLoadListener.onAdLoadError("Load failed");
            mAdLoadListener = null;
        }
    }

    /**
     * The thread and its handler are created on the first call only; each call posts message 1,
     * and FetchHandlerCallback loads on that thread 500 ms later.
     */
    private void fetchAbdInBackgroundThread(){
        if (handlerThread == null) {
            handlerThread = new HandlerThread("fetchAd");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), new FetchHandlerCallback());
        }
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * The fetchAdmobAdInMainThread config flag picks the path: TRUE loads at once on whatever
     * thread called, any other value defers to the background thread.
     */
    private synchronized void fetchAd(){
        if (AppConfig.getInstance().getAppCommonConfig().fetchAdmobAdInMainThread == BOOL.TRUE) {
            TZLog.d(TAG, "fetchAdInMainThread");
            fetchAbdInMainThread();
        }else{
            TZLog.d(TAG, "fetchAdInBackgroundThread");
            fetchAbdInBackgroundThread();
        }
    }
    /**
     * Holder idiom: the JVM initializes this class once and thread-safely, on the first call to
     * get.
     */
    private static class InstanceHolder {
        static AdMobNativeAdLoader instance = new AdMobNativeAdLoader();
        static AdMobNativeAdLoader get() {
            return instance;
        }
    }

    /**
     * Does nothing until init has set a context. Builds one request with the configured ad unit
     * key; an OutOfMemoryError from building or from loadAd is only logged.
     */
    private void loadNextAd() {
        if (context != null) {
            ++loadingCount;
            TZLog.i(TAG, "loadNextAd ADMob key: " + AppConfig.getInstance().getAppCommonConfig().amAdAppkey);
            AdLoader.Builder builder = null;
            try {
                builder = new AdLoader.Builder(context, AppConfig.getInstance().getAppCommonConfig().amAdAppkey);
            } catch (OutOfMemoryError e) {
                TZLog.e(TAG, e.toString());
            }

            if (builder != null) {
                sendGaEvent("native_ad_request",null);
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd ad) {

                        Activity activity = DTApplication.getInstance().getCurrentActivity();

                        // With no current activity there is no UI thread to post to, so the ad is
                        // cached even though a direct listener is set.
                        if (mSecondAdLoaderListsner != null) {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ad != null) {
                                            TZLog.i(TAG, "loadNextAd onAdLoaded ad = " + ad.getHeadline() + " ; mCurrentAdLoaderListener = " + mSecondAdLoaderListsner);
                                        }
                                        // Read again inside the runnable because
                                        // clearSecondAdLoaderListener may have cleared the field
                                        // before the runnable runs.
                                        AdEventListener adListener = mSecondAdLoaderListsner;
                                        if (adListener != null) {
                                            adListener.onAdLoaded(ad);
                                        }
                                        AdLoadListener adLoadListsner = mAdLoadListener;
                                        if (adLoadListsner != null) {
                                            adLoadListsner.onAdLoadSuccess();
                                            mAdLoadListener = null;
                                        }
                                    }
                                });
                            } else {
                                // No activity to deliver on, so the ad is kept for later.
                                adCache.add(ad);
                            }
                        } else {
                            TZLog.i(TAG, "loadNextAd onAdLoaded  null add cache ");
                            adCache.add(ad);
                        }
                        // Lowering the count before preCacheAds lets it start the next request,
                        // since it starts nothing while a load is counted as in flight.
                        --loadingCount;
                        resetRetryCount();
                        preCacheAds();
                    }
                });

                // Place the AdChoices icon in the top-left corner.
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build();
                builder.withNativeAdOptions(adOptions);
                AdLoader adLoader = builder.withAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                    }

                    // Whichever runs first, this callback or the delivery runnable, notifies the
                    // pending requestAd listener; clearing it stops the other from notifying
                    // again.
                    @Override
                    public void onAdLoaded() {
                        TZLog.i(TAG, "loadNextAd onAdLoaded");
                        sendGaEvent("native_ad_loading_success",null);
                        GaTracker.getInstance().sendWatchVideo("admob_native", "native_ad_loading_success", "", 0L);
                        AdLoadListener adLoadListsner = mAdLoadListener;
                        if (adLoadListsner != null) {
                            adLoadListsner.onAdLoadSuccess();
                            mAdLoadListener = null;
                        }

                    }

                    @Override
                    public void onAdClicked() {
                        sendGaEvent("native_ad_clicked",null);
                        GaTracker.getInstance().sendEvent("admob_native", "ClickAction", "new sdk", 0L);
                        AdEventReporter.reportEvent("adNativeCategory", "all_click", AdEventReporter.buildAdPlacementTag(34, "00001"));
                        // Clicks reach only listener, never mSecondAdLoaderListsner.
                        AdEventListener adListener = listener;
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    // The in-flight count is lowered only when an error object arrives, while
                    // retryLoad runs in both cases.
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the failure by logging, altering the UI, and so on.
                        if (adError != null) {
                            sendGaEvent("native_ad_loading_failed",""+adError.getCode());
                            --loadingCount;
                            TZLog.i(TAG, "loadNextAd onAdFailedToLoad:" + adError.getCode());
                            GaTracker.getInstance().sendWatchVideo("admob_native", "native_ad_loading_failed", adError.getCode() + "", 0L);
                        }
                        retryLoad();
                    }

                    @Override
                    public void onAdImpression() {
                        sendGaEvent("native_ad_impression",null);
                        TZLog.i(TAG, "impression admob onImpressionLogged");
                        GaTracker.getInstance().sendEvent("admob_native", "ad_impression", "new sdk", 0L);
                        // Both listener fields get the impression, so when they hold the same
                        // object, as after getNextAdWithListener, it is called twice.
                        AdEventListener adLosterListener = mSecondAdLoaderListsner;
                        if (adLosterListener != null) {
                            adLosterListener.onAdImpression(currentAd);
                        }
                        AdEventListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onAdImpression(currentAd);
                        }
                        AdEventReporter.reportEvent("adNativeCategory", "all_impression", AdEventReporter.buildAdPlacementTag(34, "00001"));
                    }
                }).build();
                try {
                    adLoader.loadAd(new AdRequest.Builder().build());
                } catch (OutOfMemoryError e) {
                    TZLog.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Only stops direct delivery, so later loads go to the cache; listener keeps receiving clicks
     * and impressions.
     */
    public void clearSecondAdLoaderListener() {
        mSecondAdLoaderListsner = null;
    }

    public void setListener(AdEventListener adListener) {
        this.listener = adListener;
    }

    /**
     * Logs every action but sends it to GaTracker only when nativeAdGaEnable is TRUE;
     * transitNumber becomes the event label and is null for most events.
     */
    private void sendGaEvent(String eventAction, String transitNumber) {
        TZLog.d(TAG, "admob sendGa action = " + eventAction);

        if(AppConfig.getInstance().getAppCommonConfig().nativeAdGaEnable == BOOL.TRUE) {
            GaTracker.getInstance().sendEvent("admob_native", eventAction,  transitNumber,0L);
        }
    }

    /**
     * Returns 0 before init has created the cache.
     */
    public int getCacheSize() {
        return adCache != null ? adCache.size() : 0;
    }

    /**
     * Takes the oldest cached ad as currentAd, or returns null when the cache is empty or not yet
     * created; either way preCacheAds runs to top the cache back up.
     */
    public NativeAd getNextAd() {
        TZLog.d(TAG, "getNextAd");
        NativeAd result = null;
        if (adCache != null && adCache.size() > 0) {
            if (currentAd != null) {
                result = null;
                currentAd = result;
            }
            currentAd = (NativeAd) adCache.remove(0);
            result = currentAd;
            preCacheAds();
            TZLog.d(TAG, "getNextAd mCurrentNativeAd = " + result.getHeadline());
        } else {
            result = null;
            preCacheAds();
            TZLog.d(TAG, "getNextAd mCurrentNativeAd = " + result);
        }
        return result;
    }

    // ----------------------------------------
    //
    // Hands a cached ad to the listener, or reports an error when the cache is empty
    // @param adListener
    // @param timelineDuration
    // ----------------------------------------
    public void getNextAdWithListener(final AdEventListener adListener, int timelineDuration) {
        // Afterwards both listener fields point at the caller, so later loads skip the cache and
        // go straight to it until clearSecondAdLoaderListener. The callback below runs
        // synchronously on the calling thread.
        this.listener = adListener;
        this.mSecondAdLoaderListsner = adListener;
        TZLog.d(TAG, "getNextAdWithListener");
        if (adCache != null && adCache.size() > 0) {
            if (currentAd != null) {
                currentAd = null;
            }
            currentAd = (NativeAd) adCache.remove(0);
            mSecondAdLoaderListsner.onAdLoaded(currentAd);
        } else {
            mSecondAdLoaderListsner.onAdLoadError("Load failed no cache");
        }
        preCacheAds();
    }

    /**
     * Must run before any load, since loadNextAd and retryLoad need the context. Only the first
     * call creates the cache, so a repeated init keeps the ads already cached and starts a refill.
     */
    public void init(Context context) {
        this.context = context;
        initialized = true;
        TZLog.i(TAG, "init");
        if (this.adCache == null)
            this.adCache = new ArrayList();
        resetRetryCount();
        preCacheAds();
    }


    /**
     * Holds one pending listener only: a second call before a load finishes replaces the first,
     * which is then never called. A listener registered here is also told of failures by
     * retryLoad.
     */
    public void requestAd(AdLoadListener listener) {
        if (getCacheSize() > 0) {
            //cache中已经有ad了，马上回调给listener。
            listener.onAdLoadSuccess();
        } else {
            //注册listener
            mAdLoadListener = listener;
            preCacheAds();
        }
    }

    private AdLoadListener mAdLoadListener;

    /**
     * Starts at most one request per call, and only when none is in flight; further requests
     * follow as each successful load calls back here. Example: admobCacheSize 3, 1 cached ad and
     * loadingCount 0 give 3 - 1 - 0 = 2, so fetchAd runs, while 3 cached ads give 0 and nothing
     * starts.
     */
    private void preCacheAds() {
        //native_loader_opt
        boolean canLoaderAd = AdControlManager.getInstance().canShowVideoAd(34);
        if (!canLoaderAd) {
            TZLog.i(TAG, "native_loader_opt AdMobNativeAdLoader preCacheAds canLoaderAd false");
            return;
        }

        // The open-ad check applies only when canOpenAdState is TRUE; a refusal is reported to
        // analytics and stops the refill.
        if (AppConfig.getInstance().getAppCommonConfig().canOpenAdState == BOOL.TRUE) {
            boolean canOpenAd = AdControlManager.getInstance().isCanOpenAd();
            if (!canOpenAd) {
                GaTracker.getInstance().sendWatchVideo("admob_native", "native_ad_request_stop", "", 0L);
                return;
            }
        }

        if (loadingCount <= 0) {
            int requestAdCount = cacheSize;
            if (adCache != null) {
                requestAdCount = AppConfig.getInstance().getAppCommonConfig().admobCacheSize - adCache.size() - loadingCount;
            }
            TZLog.d(TAG, "qrs test preCacheAds requestNumber = " + requestAdCount);

            if (requestAdCount > 0) {
                fetchAd();
            }
        }
    }

    /**
     * Loads on the fetch HandlerThread for every message whatever its what value, and returns
     * false.
     */
    private class FetchHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            TZLog.d(TAG, "fetchAd currentThread " + Thread.currentThread().getName());
            loadNextAdSync();
            return false;
        }
    }



}
