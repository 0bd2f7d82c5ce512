/*
 * Keeps a small pool of preloaded native ads for one placement and hands them out one at a time.
 * start must run first: it creates the cache and the pending list, which preCacheAds reads, and
 * then triggers preCacheAds. preCacheAds checks the request cap, background state and ad
 * permissions, then schedules one loadNewAd at least three seconds after the previous request.
 * Each load callback removes one pending entry. A loaded ad goes straight to a waiting
 * NativeAdCallback if one is set, otherwise into the cache with its load time, and the pool is
 * topped up again. Readers first drop ads older than thirty minutes from the head of the cache,
 * and failed loads retry at most twice until a success resets the count.
 */
package app.ad.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ads3.FacebookNativeData;
import app.stats.GaTracker;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.syvovik.app.im.log.TZLog;

public class FbNativeAdLoader {


    /**
     * Passed to every NativeAd that loadNewAd creates, and also used as the placeholder entry that
     * preCacheAds puts in pendingRequests.
     */
    public String placementId;// placement id
    /**
     * Set by start; while it is null, loadNewAd and retryLoad do nothing.
     */
    public Context context;

    /**
     * Ad last handed out by getNextAd or deliverNextAd; its view is unregistered before it is
     * replaced.
     */
    public NativeAd currentAd;  // current native ad
    /**
     * Request count used only when loadedAds is null; otherwise preCacheAds derives the count from
     * the configured cache size.
     */
    public int defaultRequestCount = 2;

    /**
     * Set by deliverNextAd on a cache miss; the next loaded ad is given to it instead of being
     * cached, and then it is cleared.
     */
    public NativeAdCallback listener;//不为null时，表示有等待响应

    /**
     * One-shot: notified after the next successful load, then cleared, so each listener is called
     * once.
     */
    public AdLoadListener loaderListener;

    /**
     * Holds FacebookNativeData entries in load order with the oldest at the head, which is why
     * removeExpired can stop at the first fresh entry.
     */
    public List loadedAds;//已经加载的广告数据（缓存池）
    /**
     * Holds one entry per request scheduled or in flight. Callbacks remove the head whatever ad
     * answered, so only its size matters.
     */
    public List pendingRequests;//等待响应队列
    /**
     * Failed loads since the last success or start; retryLoad stops scheduling once it reaches 2.
     */
    public int retryCount = 0;// 重试次数
    /**
     * Start time of the latest loadNewAd; preCacheAds measures the three-second spacing from it.
     */
    public long lastRequestTime = 0;

    public boolean started = false;

    /**
     * The singleton is built when Holder is first touched, which is the first getInstance call,
     * using the placement id from the app config at that moment.
     */
    public abstract static class Holder
    {
        public static FbNativeAdLoader instance = new FbNativeAdLoader(AppConfig.getInstance().getAppCommonConfig().kFBAdPlacementId);
    }

    public static FbNativeAdLoader getInstance() {
        TZLog.i("LSNativeAdLoader", "getInstanceA");
        return Holder.instance;
    }

    public FbNativeAdLoader(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Runs only in debug logging builds or when both test mode and its FB test flag are on;
     * registers the saved test id plus a fixed list of ids with AdSettings so those devices are
     * served test ads.
     */
    public  static void addTestDevices(Context context){
        if (TZLog.DBG || (TestAdFlags.getInstance().isTestModeActive() && TestAdFlags.getInstance().isFbTestMode())){
            List<String> temp = new ArrayList<>();
            String deviceId = SharedPreferencesUtilForAd.getFbTestId();
            temp.add(deviceId);
            temp.add("30ea06ab-67b8-4cf8-b5dd-b37ec93412bb");
            temp.add("a35748c0-36c4-4629-9330-81c4230f360a");
            temp.add("dbc35f96-dc47-4493-9410-2a0a88058c6b");
            temp.add("96320A392D6C9FA43E48924C95FB4FDF");
            temp.add("E68BAE1AC60292CF036B7844FC11493B");
            temp.add("EB456350E2FF5CA726A7DEBF6D4A8022");
            temp.add("824ADFE708C6D5116C650663D887AD13");
            temp.add("2a53e268-c009-4cf0-ba31-dbd71666f2d7");
            temp.add("7503ba9c-1e71-47cb-9260-95762b5f6046");
            temp.add("4b34e019-c770-47d8-a7d1-8a2fac6e45f7");
            temp.add("d22629de-9035-49a7-b443-f94dd5020cd8");
            temp.add("a780dc97-ee6e-4545-ade0-92c23cd02c80");
            temp.add("234657d69e83c740ecfcc72a914ea735");
            temp.add("28434dc668908d1e1bfbece7a807de56");
            temp.add("4f6f18df78d188bab0c6f656ff10d2b4");
            temp.add("1fe1c2dd3ce38d356fa738a0acd05c32");
            temp.add("61aadc3725ec7a52840293306a4c3d85");
            temp.add("9815c956-6f92-4333-b5b5-4362f8d688e3");
            temp.add("a3f13602-d1ba-4d81-92dc-c63aac62007d");
            temp.add("f825863f-7975-4377-a4e3-32475eb1b97b");
            temp.add("8db8f880-9605-4677-bf2f-2aa2873cb6af");



            AdSettings.addTestDevices(temp);
        }
    }


    /**
     * Purges stale head entries, then removes and returns the oldest remaining ad, or null when
     * the cache is empty; entries must be FacebookNativeData or the cast fails.
     */
    public final NativeAd pollValidAd(List cache){
        removeExpired(cache);
        NativeAd ad = null;
        if(cache.size() > 0){
            FacebookNativeData fbNativeData = (FacebookNativeData) cache.remove( 0);
            ad = fbNativeData.getNativeAd();
        }
        return ad;
    }


    /**
     * Get ad num of local cache
     */
    public int getCachedAdCount(){
        removeExpired(loadedAds);//avoid expired ad keeping in memory(in loaded ad list)
        return loadedAds != null? loadedAds.size() : 0;
    }
    /**
     * get next ad from local cache
     */
    public NativeAd  getNextAd(){

        TZLog.d("LSNativeAdLoader", "getNextAd");
        // The count check also purges expired ads, so a cache holding only stale ads counts as
        // empty here.
        if(getCachedAdCount() > 0){


            // The previous ad is unregistered before it is replaced, so its view stops tracking
            // that ad.
            if (currentAd != null) {
                currentAd.unregisterView();
                currentAd = null;
            }

            currentAd = pollValidAd(loadedAds);

            // Taking an ad leaves a gap in the pool, so a refill is requested right away.
            preCacheAds();

            TZLog.d("LSNativeAdLoader", "getNextAd mCurrentNativeAd = " + currentAd);

            return currentAd;
        }else{
            //没有等待着广告的回调，重新加载新的。
            preCacheAds();
            TZLog.d("LSNativeAdLoader", "getNextAd mCurrentNativeAd = " + (null));
            return null;
        }

    }

    /**
     * 展示新广告的入口，使用了回调。 如果本地有缓存，马上回调NativeAdReady
     * get next ad,
     * When there is no cached ad, will request ad from server, so please set the NativeAdCallback properly
     */
    public void deliverNextAd(NativeAdCallback callback, int adType) {
        // Same purge-then-take path as getNextAd, but the result is delivered through the callback
        // instead of returned.
        if (getCachedAdCount() > 0) {
            if (currentAd != null) {
                currentAd.unregisterView();
                currentAd = null;
            }

            currentAd = pollValidAd(loadedAds);

            if (currentAd != null) {
                callback.onNativeAdReady(currentAd);
            }

        } else {
            //需要新请求，监听回来，然后回调callback
            listener = callback;
            callback.onAdLoadError("Load failed no cache");
        }
        // Runs on both paths: after a hit it refills the gap, and after a miss it starts the load
        // that the stored listener waits for.
        preCacheAds();
    }

    /**
     * Return value means if there is available ad from cache
     */
    public boolean hasCachedAd() {
        // Unlike getCachedAdCount, this does not purge expired entries, so stale ads still count.
        return loadedAds != null && loadedAds.size() > 0;
    }


    /**
     * Start FbNativeAdloader
     */
    public void start(Context context) {
        // Calling start again keeps the existing cache and pending list but resets the retry count
        // and tops up the pool.
        this.context = context;
        started = true;
        if (loadedAds == null) {
            loadedAds = new LinkedList<>();
        }
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();//等待请求队列
        }
        resetRetryCount();
        preCacheAds();


    }

    /**
     * Make sure ad which is retuned from fb is available
     */
    public final boolean isAdFresh(long createdTime) {
        long currentTime = System.currentTimeMillis();
        // Ads stay fresh for 30 minutes, which is 1,800,000 ms; for example, an ad loaded at t is
        // dropped once the clock reaches t + 1,800,000.
        return currentTime - createdTime < 1000 * 60 * 30l;
    }

    /**
     * Load next ad (Get nativeAd data from server)
     */
    public final void loadNewAd() {
        // Without a context no request is made and no pending entry is added, so the request cap
        // is not consumed.
        if(context == null){
            return;
        }
        // Recorded before loading, so the three-second spacing counts from the start of this
        // request, not from its response.
        lastRequestTime = System.currentTimeMillis();

        final NativeAd nativeAd = new NativeAd(context, placementId);
        // The in-flight entry counts toward both the cap of 2 and the cache-size target until a
        // callback removes it.
        pendingRequests.add(nativeAd);
        NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {

            
            @Override
            public void onError(Ad ad, AdError error) {
                // Guarded because remove(0) on an empty list throws.
                if (pendingRequests.size() > 0) {
                    pendingRequests.remove(0);
                }
                TZLog.i("LSNativeAdLoader", "yxw test fb loadNextAd onError:" + error.getErrorMessage());
                GaTracker.getInstance().sendRoutedEvent("facebook_native", "native_ad_loading_failed", error.getErrorMessage(), 0);
                // A failure does not reset the count; retryLoad decides whether to schedule
                // another load.
                retryLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (pendingRequests.size() > 0) {
                    pendingRequests.remove(0);
                }
                // A success restores the full retry allowance for later failures.
                resetRetryCount();
                if (ad instanceof NativeAd) {
                    TZLog.i("LSNativeAdLoader", "onAdLoaded is NativeAd sLSNativeAdLoaderListener = " + listener);

                    NativeAd nativeAdLoaded = (NativeAd) ad;

                    // A waiting caller takes priority, so the ad is handed over directly and never
                    // enters the cache.
                    if(listener != null){
                        //当前有请求，返回给请求者
                        TZLog.d("LSNativeAdLoader", "yxw test FB loadNextAd onAdLoaded  sLSNativeAdLoaderListener back ");
                        listener.onNativeAdReady(nativeAdLoaded);
                        listener = null;
                    }else{
                        //当前无请求，加入缓存等待
                        TZLog.d("LSNativeAdLoader", "yxw test FB loadNextAd onAdLoaded  sLSNativeAdLoaderListener null add cache ");
                        // The load time is stored so that removeExpired can drop the ad after
                        // thirty minutes.
                        loadedAds.add(new FacebookNativeData(nativeAdLoaded, 39, System.currentTimeMillis()));
                    }
                    if(loaderListener != null){
                        loaderListener.onAdLoadSuccess();
                        loaderListener = null;
                    }
                }
                // Refill runs even when the ad went straight to a caller, because the cache is
                // still short.
                preCacheAds();

                GaTracker.getInstance().sendRoutedEvent("facebook_native", "native_ad_loading_success", "", 0);
            }

            @Override
            public void onAdClicked(Ad ad) {
                TZLog.i("LSNativeAdLoader", "facebookNative onAdClicked");
                // Clicks and impressions are reported with a fixed placement tag; they do not
                // change the loader's state.
                AdEventReporter.reportEvent("adNativeCategory", "all_click"
                        ,AdEventReporter.buildAdPlacementTag(39, "00001"));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                TZLog.i("LSNativeAdLoader", "facebookNative onLoggingImpression");
                AdEventReporter.reportEvent("adNativeCategory", "all_impression"
                        , AdEventReporter.buildAdPlacementTag(39, "00001"));
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        }).build();

        nativeAd.loadAd(config);
        GaTracker.getInstance().sendRoutedEvent("facebook_native", "native_ad_loading_start", "", 0);
    }

    public void requestAdWithListener(AdLoadListener listener){
        // With a cached ad the listener is called at once and is not stored; otherwise it replaces
        // any previously stored loaderListener.
        if (getCachedAdCount() > 0) {

            listener.onAdLoadSuccess();

        } else {
            //需要新请求，监听回来，然后回调callback
            loaderListener = listener;
            preCacheAds();
        }
    }

    public final void preCacheAds() {
        // Hard cap: at most two requests are scheduled or in flight at once, whatever the
        // configured cache size is.
        if (pendingRequests.size() >= 2) {
            TZLog.d("LSNativeAdLoader", "yxw test preCacheAds max request queue size = " + pendingRequests.size());
            GaTracker.getInstance().sendWatchVideo("facebook_native", "native_ad_request_max", null, 0);
            return;
        }


        // No ads are prefetched while the app is in the background; the next foreground call to
        // preCacheAds resumes loading.
        if (DTApplication.getInstance().isAppInBackground()) {
            TZLog.d("LSNativeAdLoader", "preCacheAds not cache , app is in background");
            return;
        }

        //是否可以拉取广告
        boolean canLoaderAd = AdControlManager.getInstance().canShowVideoAd(39);
        if (!canLoaderAd) {
            TZLog.d("LSNativeAdLoader", "yxw test native_loader_opt FBNativeAdLoader preCacheAds canLoaderAd false");
            return;
        }
        //app生命周期内是否可以拉取广告
        boolean canLoaderAdForAppLife = AppConfig.getInstance().getAppCommonConfig().canOpenAdState == BOOL.TRUE ? AdControlManager.getInstance().isCanOpenAd() : true;
        if (!canLoaderAdForAppLife) {
            TZLog.d("LSNativeAdLoader", "yxw test ad_app_lift_loader_opt FBNativeAdLoader canLoaderAdForAppLife false");
            GaTracker.getInstance().sendWatchVideo("facebook_native", "native_ad_request_stop", "", 0);
            return;
        } else {
            TZLog.d("LSNativeAdLoader", "yxw test ad_app_lift_loader_opt FBNativeAdLoader canLoaderAdForAppLife true");
        }
        int requestNumber = defaultRequestCount;
        if (loadedAds != null) {
            int fbCacheSize = AppConfig.getInstance().getAppCommonConfig().fbCacheSize;
            // Example: with fbCacheSize 3, one cached ad and one pending request, requestNumber is
            // 1; zero or a negative result schedules nothing.
            requestNumber = fbCacheSize - loadedAds.size() - pendingRequests.size();
        }

        TZLog.i("LSNativeAdLoader", "yxw test preCacheAds requestNumber = " + requestNumber);

        // Only one request is scheduled per call even when requestNumber is larger; the rest
        // follow from the preCacheAds call in each load callback.
        if (requestNumber > 0) {
            long currentTime = System.currentTimeMillis();
            long nextADTimeSec = 1000 * 3l;
            long time = currentTime - lastRequestTime;
            long delaySec = 0l;
            // Example: if the last request started 1,200 ms ago, the delay is 1,800 ms; if it
            // started 5 s ago, the delay is 0.
            if (time < nextADTimeSec) {
                delaySec = nextADTimeSec - time;
            }
            // Counted while it waits, so a call before it runs sees it; loadNewAd adds its own entry.
            pendingRequests.add(placementId);
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    // The placeholder is removed just before loadNewAd adds a real entry, so the
                    // pending count stays the same across the handoff.
                    pendingRequests.remove(0);
                    loadNewAd();
                }
            }, delaySec);
        }
    }

    /**
     * Removes only leading stale entries and stops at the first fresh one, relying on load order;
     * a null cache is ignored.
     */
    public final void removeExpired(List cache) {
        while (cache!=null && cache.size() > 0 && !isAdFresh(((FacebookNativeData) cache.get(0)).getTimestamp())) {

            TZLog.d("LSNativeAdLoader", "remove unavailable ad");

            cache.remove(0);
        }
    }

    public final void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * 在客户端限制重试次数
     */
    public final void retryLoad() {
        TZLog.d("LSNativeAdLoader", "retry mCurrentRetryCounts = " + retryCount);
        // After two retries without a success, failures stop triggering loads until a success or
        // start resets the count; other callers can still call preCacheAds.
        if (retryCount < 2) {
            if (context != null) {
                retryCount++;
                preCacheAds();
            }
        }


    }

    /**
     * Drops the waiting callback so that the next loaded ad goes into the cache instead.
     */
    public void clearListener() {
        listener = null;
    }
}
