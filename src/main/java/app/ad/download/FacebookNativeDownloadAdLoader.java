/*
 * Loads native ads through the Facebook ads SDK one at a time, caches them with their load time,
 * and hands batches to a caller as DownloadNativeAdInfo objects. A caller runs init once, then
 * getNextAdWithListener. That call answers at once from the cache when enough ads are there;
 * otherwise it parks the listener. A parked listener is answered by onAdLoaded once the target
 * count is reached, by the timeout timer, or by retryLoadOrFinish after failed loads. prefetchAd
 * and loadNextAd form a loop that refills the cache up to the configured size, paced by the static
 * loadingCount and lastLoadTime, while quota checks decide whether ads detected by
 * ToolsForAd.isLSXiaZai or the other ads are kept.
 */
package app.ad.download;

import android.content.Context;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.base.DownloadNativeAdLoaderListener;
import com.core.adlibrary.ad.loader.base.NativeDownloadAdLoader;
import com.core.adlibrary.ad.tool.ToolsForAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ad.download.callback.DownloadAdCallback;
import ads3.FacebookNativeData;
import app.stats.GaTracker;
import adinstall.AdInstallRecorder;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.appwall.AppWallActivity;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.util.MD5;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

/**
 * Used as a process-wide singleton through getInstance, so all callers share one cache and one
 * waiting listener.
 */
public class FacebookNativeDownloadAdLoader implements NativeDownloadAdLoader {

    private static final String TAG = "LSNativeXiaZaiAdLoader";
    private static final String FB_NATIVE = "facebook_native";
    private static final String FB_NATIVE_FOR_VIDEO_OFFER = "facebook_native_for_video_offer";
    /**
     * After this many consecutive loads with the same advertiser name, prefetchAd waits
     * AD_REQUEST_INTERVAL_SAME_TITLE after the last load before loading again.
     */
    private static final int FB_SAME_TITLE_MAX_RETRY_COUNT = 5;
    // milliseconds
    private static final long AD_REQUEST_INTERVAL_SAME_TITLE = 30000;
    /**
     * Minimum spacing in milliseconds between requests; prefetchAd delays a load so at least this
     * long passes after lastLoadTime.
     */
    private static final long MINIMUM_TIME_INTERVAL = 1000L;
    // cached ads older than 30 minutes are dropped
    private static final long MAX_AD_TIME = 1800000L;

    /**
     * Set from AdInstallRecorder.checkAppWallQuota on each getNextAdWithListener call and read
     * only when loadMode is 1.
     */
    public boolean hasQuota;
    /**
     * Holds FacebookNativeData entries appended in load order, oldest at index 0 where
     * removeExpiredAds looks and newest at the end where takeAdsFromQueue takes; it can be
     * replaced by the list filterByQuota returns.
     */
    public List adQueue = new ArrayList();

    /**
     * Consecutive failed loads; retryLoadOrFinish allows three retries before giving up.
     */
    public int retryCount = 0;

    /**
     * Timeout in milliseconds for the answer timer, replaced by the value passed to
     * getNextAdWithListener.
     */
    public int timeoutMs = 1000;

    public DTTimer retryTimer;
    /**
     * Starts empty so loadNextAd ends early before init; init stores the application context here.
     */
    public WeakReference<Context> contextRef = new WeakReference<Context>(null);
    public int targetSize;
    /**
     * Receives impression and click events of cached ads; close clears it.
     */
    public DownloadAdCallback eventListener = null;
    /**
     * The caller still waiting for ads, or null; each path that answers it sets it back to null so
     * it is answered once.
     */
    public DownloadNativeAdLoaderListener loaderListener = null;
    public boolean initialized = false;
    /**
     * Cleared by close and set again by getNextAdWithListener and prefetchAd; loadNextAd only
     * requests an ad while it is true.
     */
    public boolean active = false;

    /**
     * Advertiser name of the last loaded ad; onAdLoaded counts consecutive repeats of it in
     * sameTitleCount.
     */
    public String lastAdvertiserName = "";
    public int sameTitleCount = 0;
    /**
     * System.nanoTime when the last request started; static, so it is shared by all instances.
     */
    public static long lastLoadTime;
    /**
     * Loads scheduled or in flight, raised in prefetchAd; static like lastLoadTime.
     */
    public static int loadingCount = 0;

    /**
     * With 1, quota comes from hasQuota; with 2, from AdInstallRecorder; any other value means no
     * quota and no app wall mode.
     */
    public int loadMode = 2;

    /**
     * The instance is created when SingletonHolder is first initialized, which the JVM does once.
     */
    public static FacebookNativeDownloadAdLoader getInstance() {
        return SingletonHolder.instance;
    }

    public static abstract class SingletonHolder {
        public static FacebookNativeDownloadAdLoader instance = new FacebookNativeDownloadAdLoader();
    }

    /**
     * Runs only once and only with a non-null context; a null context or a repeat call returns
     * false. In debug builds or Facebook test mode it registers test device ids with AdSettings
     * first. Only the application context is kept, weakly, so a passed Activity isn't retained.
     */
    public boolean init(Context context) {
        if (context != null && !initialized) {
            if (TZLog.DBG || TestAdFlags.getInstance().isTestModeActive() && TestAdFlags.getInstance().isFbTestMode()) {
                List<String> testDevices = new ArrayList<>();
                testDevices.add("TEST_DEVICE_HASH_PLACEHOLDER");
                testDevices.add(SharedPreferencesUtilForAd.getFbTestId());
                AdSettings.addTestDevices(testDevices);
            }
            TZLog.i(TAG, "init");
            active = true;
            contextRef = new WeakReference<>(context.getApplicationContext());
            resetRetryCount();
            initialized = true;
            return true;
        }
        return false;
    }

    /**
     * Drops expired entries first, so the count covers only ads under 30 minutes old.
     */
    public int getCachedSize() {
        removeExpiredAds(adQueue);
        return adQueue.size();
    }

    /**
     * Returns this so the call can be chained, e.g. getInstance().setLoadMode(1).
     */
    public FacebookNativeDownloadAdLoader setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public void setEventListener(DownloadAdCallback listener) {
        eventListener = listener;
    }

    /**
     * With quota left any ad kind may be cached and filterByQuota prefers non-xiazai ads; without
     * it only xiazai ads are kept.
     */
    public final boolean hasQuotaLeft() {
        if(loadMode == 1) {
            return hasQuota;
        }else if(loadMode == 2) {
            AdInstallRecorder.getInstance();
            return AdInstallRecorder.checkQuota(AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
        }else {
            return false;
        }
    }

    /**
     * Matches hasQuotaLeft, except that mode 1 also needs
     * AppWallActivity.IS_LAUNCH_FROM_CLAIM_PRIZE to be false, and mode 2 sends a tracking event on
     * every call.
     */
    public final boolean isAppWallMode() {
    	if(loadMode == 1) {
    		return hasQuota && !AppWallActivity.IS_LAUNCH_FROM_CLAIM_PRIZE;
    	}else if(loadMode == 2) {
    		AdInstallRecorder.getInstance();
    		boolean isQuotaLeft = AdInstallRecorder.checkQuota(AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
            reportQuotaStatus(isQuotaLeft);
            return isQuotaLeft;
    	}else {
    		return false;
    	}
    }

    /**
     * Sends one of two tracking events under FB_NATIVE_FOR_VIDEO_OFFER depending on the flag.
     */
    public final void reportQuotaStatus(boolean isQuotaLeft) {
        if(isQuotaLeft) {
            GaTracker.getInstance().sendRoutedEvent(FB_NATIVE_FOR_VIDEO_OFFER,"fb_natibe_exceed_quota","", 0);
        }else {
            GaTracker.getInstance().sendRoutedEvent(FB_NATIVE_FOR_VIDEO_OFFER,"fb_natibe_not_exceed_quota","", 0);
        }
    }

    @Override
    public synchronized void getNextAdWithListener(final DownloadNativeAdLoaderListener listener, int timeout, int minimumCount) {
        active = true;
        AdInstallRecorder.getInstance();
        hasQuota = AdInstallRecorder.checkAppWallQuota();
        // Without init the listener gets an error and nothing is loaded or timed.
        if (!initialized) {
            listener.onAdLoadError("not init, please call init(Context)");
        } else {
            this.targetSize = minimumCount;
            resetRetryCount();
            timeoutMs = timeout;
            int currentSize;
            if(isAppWallMode()) {
                removeExpiredAds(adQueue);
                currentSize = filterByQuota(adQueue).size();
            }else {
                currentSize = getCachedSize();
            }

            if (adQueue != null && ((currentSize >= minimumCount) || (currentSize >= 3))) {
                //filter by quota
                
                if(isAppWallMode()) {
                    // Assigning the filtered list back discards the filtered-out ads from the
                    // cache.
                    adQueue = filterByQuota(adQueue);
                }
                List<DownloadNativeAdInfo> infoList = takeAdsFromQueue(adQueue, targetSize);
                GaTracker.getInstance().sendRoutedEvent(FB_NATIVE, "offer_size", "" + infoList.size(), 0);
                listener.onAdLoadSuccess(infoList);
                // Drops any listener from an earlier call that was still waiting, so the timer
                // won't answer it.
                loaderListener = null;
            } else {
                loaderListener = listener;
            }
            // Runs even after answering, so the cache is refilled for later calls.
            prefetchAd();
            startTimer();
        }
    }

    /**
     * Schedules one load on the main thread unless a load is pending, recent loads kept returning
     * the same advertiser, or the cache already holds fbCacheSize ads.
     */
    public void prefetchAd() {
        active = true;

        if(loadingCount > 0 ) {
            TZLog.i(TAG, "prefetchAd current ad is loading, not load");
            return;
        }
        
        if(sameTitleCount >= FB_SAME_TITLE_MAX_RETRY_COUNT) {
            long currentTime = System.nanoTime();
            long diff = currentTime - lastLoadTime;
            // nanoTime difference against 30000 ms times 1,000,000, i.e. 30 seconds in
            // nanoseconds.
            if(diff < (long)AD_REQUEST_INTERVAL_SAME_TITLE * 1000000) {
                TZLog.i(TAG, "prefetchAd same ad load too frequently, stop loading!");
                return;
            }else {
                TZLog.i(TAG, "prefetchAd same ad can load, reset sameAdTitleCount");
                sameTitleCount = 0;
            }
        }
        
        // calculate how many fb ads do we want
        int requestNumber = 3;
        if (adQueue != null) {
            // E.g. fbCacheSize 5 with 2 cached asks for 3; loadingCount is 0 here because of the
            // check above. Only whether the result is positive matters, as a single load is
            // started.
            requestNumber = AppConfig.getInstance().getAppCommonConfig().fbCacheSize - getCachedSize() - loadingCount;
        }

        TZLog.i(TAG, "prefetchAd requestNumber = " + requestNumber);
        if (requestNumber <= 0) {
            TZLog.i(TAG, "wait for loading fb ad");
            return;
        }
        long currentTime = System.nanoTime();
        // Elapsed milliseconds since lastLoadTime, clamped at 0 and capped at
        // MINIMUM_TIME_INTERVAL; the delay is 1000 minus it, so a load 400 ms ago gives 600 ms,
        // one 2 s ago gives 0, and a negative difference gives 1000.
        long diff = (currentTime - lastLoadTime) / 1000000;
        long delayTime = 0;
        if(diff < 0) {
            diff = 0;
        }
        if(diff >= MINIMUM_TIME_INTERVAL) {
            delayTime = MINIMUM_TIME_INTERVAL;
        }else {
            delayTime = diff;
        }
        // loadingCount is raised when the load is scheduled, so a call before it runs waits for it.
        loadingCount++;
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable(){
            @Override
            public void run() {
                // The matching decrement happens in onError or onAdLoaded, or in loadNextAd when
                // it starts no load. While the count is above zero, prefetchAd returns without
                // loading.
                loadNextAd();
            }
        }, MINIMUM_TIME_INTERVAL - delayTime);
    }

    /**
     * With quota left any ad kind passes, without it only xiazai ads do; in both cases an
     * advertiser already in the cache is rejected. Also sends a tracking event with the
     * call-to-action text.
     */
    public final boolean checkAd(NativeAd ad) {
        GaTracker.getInstance().sendRoutedEvent(FB_NATIVE,"ad_call_to_action",ad.getAdCallToAction(), 0);
        //without quota left only a xia zai ad can pass
        if(!hasQuotaLeft() && !isXiaZaiAd(ad)) {
            return false;
        }
        
        if(!isNewAdvertiser(ad)) {
            return false;
        }
        
        return true;
    }

    /**
     * Only new advertiser can pass
     */
    public final boolean isNewAdvertiser(NativeAd ad) {
        String currentTitle = ad.getAdvertiserName();
        if(currentTitle != null) {
            Iterator it = adQueue.iterator();
            while(it.hasNext()) {
                FacebookNativeData tempAd = (FacebookNativeData)it.next();
                String tempTitle = tempAd.getTitle();
                if(currentTitle.equals(tempTitle)) {
                    return false;
                }
            }
            return true;
        }else {
            return false;
        }
    }

    public final boolean isXiaZaiAd(NativeAd ad){
        boolean result = false;
        if(ToolsForAd.isLSXiaZai(ad)) {
            result = true;
        }
        return result;
    }

    /**
     * offerId is the MD5 of the body text, so ads with the same text share an id; offerType is 8
     * for xiazai ads and 9 otherwise, and logo, image and package name are left empty.
     */
    public final DownloadNativeAdInfo toDownloadInfo(NativeAd originAd) {
        DownloadNativeAdInfo downloadInfo = new FacebookDownloadAdInfo();
        downloadInfo.title = originAd.getAdvertiserName();
        downloadInfo.summary = originAd.getAdBodyText();
        downloadInfo.logo = "";
        downloadInfo.bigImage = "";
        downloadInfo.callToAction = originAd.getAdCallToAction();
        downloadInfo.originAd = originAd;
        downloadInfo.offerId = MD5.toMD5(downloadInfo.summary);
        downloadInfo.packageName = "";
        downloadInfo.offerType = isXiaZaiAd(originAd)?8:9;
        downloadInfo.adProviderType = AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE;
        return downloadInfo;
    }

    /**
     * Stops further requests, since loadNextAd checks active, and drops the event listener; a
     * waiting loaderListener and the timer are left as they are.
     */
    public void close() {
        TZLog.i(TAG, "close");
        active = false;
        eventListener = null;
    }

    /**
     * stopRetryTimer nulls the field, so each call builds a new timer with the current timeoutMs.
     */
    private void startTimer() {
        stopRetryTimer();
        if(retryTimer == null) {
            retryTimer = new DTTimer(timeoutMs, false, new AdTimeoutListener());
        }
        retryTimer.start();
    }

    /**
     * When the timer fires with a listener still waiting, answers it with up to targetSize cached
     * ads, even fewer than asked, or with "Time out" when none are usable.
     */
    public class AdTimeoutListener implements DTTimer.TimerListener {
        @Override
        public void onTimer(DTTimer timer) {
            TZLog.i(TAG, "onTimer mAdLoaderListener = " + loaderListener);
            if (loaderListener != null && adQueue != null) {
                int currentSize;
                if(isAppWallMode()) {
                    currentSize = filterByQuota(adQueue).size();
                }else {
                    currentSize = getCachedSize();
                }
                if (currentSize > 0) {
                    //filter by quota
                    if(isAppWallMode()) {
                        adQueue = filterByQuota(adQueue);
                    }
                    List<DownloadNativeAdInfo> infoList = takeAdsFromQueue(adQueue, targetSize);
                    GaTracker.getInstance().sendRoutedEvent(FB_NATIVE, "offer_size", "" + infoList.size(), 0);
                    loaderListener.onAdLoadSuccess(infoList);
                } else {
                    loaderListener.onAdLoadError("Time out");
                }
                loaderListener = null;
            }
        }
    }

    private void stopRetryTimer() {
        if(retryTimer!= null) {
            retryTimer.stop();
            retryTimer = null;
        }
    }

    /**
     * Called after a failed load: allows three retries in a row while the context is alive and the
     * loader active. After that any waiting listener gets what is cached or "Load failed", and the
     * timer stops.
     */
    private void retryLoadOrFinish() {
        TZLog.i(TAG, "retry mCurrentRetryCounts = " + retryCount);
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (retryCount < 3 && context != null && active) {
            retryCount++;
            prefetchAd();
        } else {
            if (loaderListener != null) {
                TZLog.i(TAG, "getCachedSize = " + getCachedSize());
                int currentSize;
                if(isAppWallMode()) {
                    currentSize = filterByQuota(adQueue).size();
                }else {
                    currentSize = getCachedSize();
                }
                if (adQueue != null && currentSize > 0) {
                    //filter by quota
                    if(isAppWallMode()) {
                        adQueue = filterByQuota(adQueue);
                    }
                    List<DownloadNativeAdInfo> infoList = takeAdsFromQueue(adQueue, targetSize);
                    GaTracker.getInstance().sendRoutedEvent(FB_NATIVE, "offer_size", "" + infoList.size(), 0);
                    loaderListener.onAdLoadSuccess(infoList);
                } else {
                    loaderListener.onAdLoadError("Load failed");
                }
                loaderListener = null;
            }
            stopRetryTimer();
        }
    }

    /**
     * Runs on the main thread after prefetchAd's delay. Each early return lowers loadingCount to
     * balance prefetchAd's increment, and a lost context also fails the waiting listener.
     */
    private void loadNextAd() {
        if(!active) {
            loadingCount--;
            return;
        }
        if (contextRef == null) {
            loadingCount--;
            return;
        }
        final Context context = contextRef.get();
        if (context == null) {
            loadingCount--;
            if (loaderListener != null) {
                loaderListener.onAdLoadError("Context is null");
                loaderListener = null;
            }
             return;
        }
        TZLog.i(TAG, "loadNextAd");
        // Set before the request, so prefetchAd's spacing counts from when the request started.
        lastLoadTime = System.nanoTime();
        NativeAd nativeAd = new NativeAd(context, AppConfig.getInstance().getAppCommonConfig().kFBAdPlacementId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(
                new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Impressions are forwarded as download progress to the eventListener set
                        // at that moment.
                        NativeAd originAd = (NativeAd) ad;
                        DownloadAdCallback tempCallback = eventListener;
                        if(tempCallback != null) {
                            tempCallback.onDownloadProgress(toDownloadInfo(originAd), AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Lowered before retryLoadOrFinish so its prefetchAd isn't blocked by this
                        // finished load.
                        loadingCount--;
                        TZLog.i(TAG, "loadNextAd onError:" + adError.getErrorMessage());
                        GaTracker.getInstance().sendRoutedEvent(FB_NATIVE,"native_ad_loading_failed", adError.getErrorMessage(), 0);
                        retryLoadOrFinish();
                    }

                    @Override
                    public void onAdLoaded(Ad loadedAd) {
                        // Lowered first for the same reason, since prefetchAd runs at the end of
                        // this callback.
                        loadingCount--;
                        TZLog.i(TAG, "FB loadNextAd onAdLoaded  ad = " + loadedAd);
                        if (loadedAd instanceof NativeAd) {
                            NativeAd ad = (NativeAd) loadedAd;
                            String currentTitle =  ad.getAdvertiserName();
                            // E.g. the same name arriving six times in a row leaves sameTitleCount
                            // at 5, which makes prefetchAd wait 30 seconds.
                            if(currentTitle != null) {
                                if(currentTitle.equals(lastAdvertiserName)) {
                                    TZLog.i(TAG, "onAdLoaded title is same title = " +lastAdvertiserName);
                                    sameTitleCount++;
                                }else {
                                    TZLog.i(TAG, "onAdLoaded title is not same currentTitle = " +currentTitle+" ; lastTitle = " + lastAdvertiserName);
                                    sameTitleCount = 0;
                                }
                                lastAdvertiserName = currentTitle;
                            }
                            
                            if (checkAd(ad)) {
                                // Registers a listener on the accepted ad that forwards
                                // impressions as onDownloadProgress and clicks as
                                // onDownloadStateChanged to whichever eventListener is set at that
                                // time.
                                ad.setAdListener(new NativeAdListener() {
                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        DownloadAdCallback tempCallback = eventListener;
                                        if(tempCallback != null) {
                                            tempCallback.onDownloadProgress(toDownloadInfo((NativeAd) ad), AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
                                        }
                                    }
                                    
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }
                                    
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        DownloadAdCallback listener = eventListener;
                                        if(listener != null) {
                                            listener.onDownloadStateChanged(toDownloadInfo((NativeAd) ad), AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
                                        }
                                    }
                                    @Override
                                    public void onMediaDownloaded(Ad ad) {
                                    }
                                });
                                // Stamped with wall-clock time, which isAdFresh compares against
                                // for expiry.
                                adQueue.add(new FacebookNativeData(ad, 39, System.currentTimeMillis()));
                                int currentSize = 0;
                                if (isAppWallMode()) {
                                    currentSize = filterByQuota(adQueue).size();
                                }else {
                                    currentSize = getCachedSize();
                                }
                                // Here the full targetSize is needed; smaller counts are left for
                                // the timer or the retry path to deliver.
                                if (loaderListener != null && currentSize >= targetSize) {
                                    // filter by quota
                                    if(isAppWallMode()) {
                                        adQueue = filterByQuota(adQueue);
                                    }
                                    List<DownloadNativeAdInfo> infoList = takeAdsFromQueue(adQueue, targetSize);
                                    GaTracker.getInstance().sendRoutedEvent(FB_NATIVE, "offer_size", "" + infoList.size(), 0);
                                    loaderListener.onAdLoadSuccess(infoList);
                                    loaderListener = null;
                                    stopRetryTimer();
                                }
                            } else {
                                TZLog.i(TAG, "not xia zai type " + ad.getAdvertiserName());
                            }
                            GaTracker.getInstance().sendRoutedEvent(FB_NATIVE,"native_ad_loading_success","", 0);
                        }
                        // A successful load ends a failure streak, and the loop continues until
                        // prefetchAd finds the cache full.
                        resetRetryCount();
                        if (active) {
                            prefetchAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        TZLog.i(TAG, "loadNextAd onAdClicked");
                        DownloadAdCallback listener = eventListener;
                        if(listener != null) {
                            listener.onDownloadStateChanged(toDownloadInfo((NativeAd) ad), AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE);
                        }
                    }
                }).build());
        // Sent right after the request is issued, before any callback.
        GaTracker.getInstance().sendRoutedEvent(FB_NATIVE,"native_ad_loading_start","", 0);

    }

    /**
     * Removes entries from the end, newest first, until takeCount are taken: [A,B,C,D] with
     * takeCount 2 returns [D,C] and leaves [A,B]. A takeCount of 0 or less returns an empty list.
     */
    private List<DownloadNativeAdInfo> takeAdsFromQueue(List tempList,int takeCount) {
        List<DownloadNativeAdInfo> infoList = new ArrayList<>();
        if(tempList != null) {
            for (int i = tempList.size() - 1; i >= 0; i--) {
                if (infoList.size() < takeCount) {
                    FacebookNativeData infoObj = (FacebookNativeData) tempList.remove(i);
                    DownloadNativeAdInfo ds = toDownloadInfo(infoObj.getNativeAd());
                    infoList.add(ds);
                } else {
                    break;
                }
            }
        }
        return infoList;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Fresh means loaded less than MAX_AD_TIME, 30 minutes, ago.
     */
    public final boolean isAdFresh(long adLoadTime) {
        return System.currentTimeMillis() - adLoadTime < MAX_AD_TIME;
    }

    /**
     * Removes from the head only while entries are stale and stops at the first fresh one, relying
     * on entries being appended in load order.
     */
    public final void removeExpiredAds(List tempList) {
        while (tempList.size() > 0) {
            long adLoadTime = ((FacebookNativeData) tempList.get(0)).getTimestamp();
            if (isAdFresh(adLoadTime)) {
                TZLog.i(TAG, "current ad is not time out");
                break;
            } else {
                TZLog.i(TAG, "remove unavailable ad adLoadTime = " + adLoadTime);
                tempList.remove(0);
            }
        }

        if (tempList.size() == 0) {
            TZLog.i(TAG, "current nativeAdQueue is empty");
        }

    }
    
    /**
     * With quota left, keeps only non-xiazai ads, but returns the input list itself when that
     * would leave none. Without quota, keeps only xiazai ads, possibly none. E.g. [X1,N1,X2] gives
     * [N1] with quota and [X1,X2] without.
     */
    public final List filterByQuota(List tempList) {
        List<FacebookNativeData> afterFilterList = new ArrayList<FacebookNativeData>();
        int size = tempList.size();
        if(hasQuotaLeft()) {
            for(int i = 0; i < size;i++) {
                FacebookNativeData tempAd = (FacebookNativeData)tempList.get(i);
                if(!isXiaZaiAd(tempAd.getNativeAd())) {
                    //drop xiazai ad
                    afterFilterList.add(tempAd);
                }
            }
            if(afterFilterList.size() == 0) {
                return tempList;
            }
            return afterFilterList;
        }else {
            for(int i = 0; i < size;i++) {
                FacebookNativeData tempAd = (FacebookNativeData)tempList.get(i);
                if(isXiaZaiAd(tempAd.getNativeAd())) {
                    //drop video download ad ad
                    afterFilterList.add(tempAd);
                }
            }
            TZLog.i(TAG, "ls does not have exceed app wall xia zai quota or exceed quota");
            // return the list that only has xia zai ads;
            return afterFilterList;
        }
    }
}
