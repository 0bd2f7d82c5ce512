/*
 * Keeps one process-wide cache of Flurry native video ads and decides whether one may be shown.
 * The first getInstance call builds the singleton, and its setup configures the Flurry agent with
 * the configured key and the current consent. loadAd starts a single fetch and records it in the
 * request queue. When that fetch ends, NativeVideoListener drops the record and then hands a ready
 * video to the registered listener or caches it. canPlayFlurrayVideo checks the remote enable flag
 * and a daily play count, and getCachedFlurryAdNative pops the oldest cached ad and raises that
 * count.
 */
package me.core.app.im.mvp.libs.ad.loader.flurry;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.util.AppSettings;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.manager.AppConfig;
import app.main.core.base.mvp.libs.ad.loader.listener.NativeAdLoaderListener;
import app.main.core.base.mvp.libs.ad.consent.ConsentProvider;
import app.main.core.base.constants.AdSpaceNames;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class FlurryNativeVideoLoader {
    public static final String TAG = "FlurryNativeVideoLoader";

    /**
     * Both values are overwritten by init during construction.
     */
    public String mApiKey = "YOUR_FLURRY_API_KEY";
    public String mAdSpaceName = "FreePhoneCalls_NativeVideo";

    /**
     * The ad most recently created by loadAd; destroy only nulls this reference and touches
     * neither the cache nor the request queue.
     */
    public FlurryAdNative mFlurryAdNative = null;
    /**
     * A single listener shared by every fetch; callbacks read this field when they fire, so
     * replacing it redirects events of ads already in flight.
     */
    public NativeAdLoaderListener mFlurryNativeAdLoaderListener = null;

    /**
     * Ready video ads kept first in, first out: onFetched appends and getCachedFlurryAdNative
     * removes from index 0.
     */
    public List<FlurryAdNative> flurryAdNativeList = new ArrayList<FlurryAdNative>();

    /**
     * Attached to each ad that loadAd creates; it reads the outer listener field at call time
     * rather than capturing it.
     */
    private class NativeVideoListener implements FlurryAdNativeListener {

        @Override
        public void onFetched(FlurryAdNative adNative) {
            TZLog.i(TAG, "onFetched");
            EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_load_success", "", 0L);

            // The pending record is dropped before the readiness check, so both outcomes unblock
            // the next loadAd call.
            removeRequest();

            // Only an ad that is both a video and ready counts; anything else is reported through
            // onAdFailed and is not cached.
            if (adNative.isVideoAd() && adNative.isReady()) {
                TZLog.i(TAG, "onFetched current video is available");
                EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_available", "", 0L);
                if (mFlurryNativeAdLoaderListener != null) {
                    // A false return means the listener did not take the ad, so it is cached for a
                    // later getCachedFlurryAdNative call instead of being lost.
                    if(!mFlurryNativeAdLoaderListener.onAdFetched(adNative)){
                        FlurryNativeVideoLoader.getInstance().addFlurryAdNative(adNative);
                    }
                } else {
                    FlurryNativeVideoLoader.getInstance().addFlurryAdNative(adNative);
                }
            } else {
                EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_not_available", "", 0L);
                TZLog.i(TAG, "not a video or not ready");
                if (mFlurryNativeAdLoaderListener != null) {
                    mFlurryNativeAdLoaderListener.onAdFailed(adNative);
                }
            }
        }

        @Override
        public void onError(FlurryAdNative adNative, FlurryAdErrorType adError, int errorCode) {
            TZLog.i(TAG, "onError error = " + adError + " code = " + errorCode);
            EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_load_error", "errorCode = " + errorCode, 0L);

            // As on success, clearing the pending record lets a later loadAd start a new fetch
            // after a failed one.
            removeRequest();

            if (mFlurryNativeAdLoaderListener != null) {
                mFlurryNativeAdLoaderListener.onAdFailed(adNative);
            }
        }

        @Override
        public void onClicked(FlurryAdNative adNative) {
            TZLog.i(TAG, "onClicked");
            if (mFlurryNativeAdLoaderListener != null) {
                mFlurryNativeAdLoaderListener.onAdClicked(adNative);
            }
        }

        @Override
        public void onImpressionLogged(FlurryAdNative adNative) {
            TZLog.i(TAG, "onImpressionLogged");
            if (mFlurryNativeAdLoaderListener != null) {
                mFlurryNativeAdLoaderListener.onAdImpression(adNative);
            }
        }

        @Override
        public void onExpanded(FlurryAdNative adNative) {
            TZLog.i(TAG, "onExpanded");
        }

        @Override
        public void onCollapsed(FlurryAdNative adNative) {
            TZLog.i(TAG, "onCollapsed");
        }

        @Override
        public void onAppExit(FlurryAdNative adNative) {
            TZLog.i(TAG, "onAppExit");
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative adNative) {
            TZLog.i(TAG, "onCloseFullscreen");
        }

        @Override
        public void onShowFullscreen(FlurryAdNative adNative) {
            TZLog.i(TAG, "onShowFullscreen");

        }
    }

    /**
     * The JVM creates the instance when this holder class is first initialised, which happens on
     * the first getInstance call, and class initialisation is thread-safe.
     */
    private static class FlurryNativeVideoLoaderHolder {
        public static FlurryNativeVideoLoader instance = new FlurryNativeVideoLoader();
    }

    public static FlurryNativeVideoLoader getInstance() {
        return FlurryNativeVideoLoaderHolder.instance;
    }

    private FlurryNativeVideoLoader() {
        init();
    }

    /**
     * Runs once, from the constructor. It reads the key from the app's common config and builds
     * the Flurry agent with logging disabled, uncaught-exception capture on and the current
     * consent.
     */
    private void init() {
        mApiKey = AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId;
        mAdSpaceName = AdSpaceNames.FLURRY_NATIVE_VIDEO;

            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .withCaptureUncaughtExceptions(true)
                    .withLogLevel(Log.VERBOSE).withConsent(ConsentProvider.getConsent())
                    .build(DTApplication.getInstance(), mApiKey);
        TZLog.i(TAG, "init mApiKey = " + mApiKey + " mAdSpaceName = " + mAdSpaceName);
    }

    /**
     * Returns and removes the oldest cached ad, or null when the cache is empty. Handing out an ad
     * is what counts as a play, so this stamps the last-play time and adds one to the daily count
     * that isNotVideoCountLimit reads.
     */
    public FlurryAdNative getCachedFlurryAdNative() {
        if (flurryAdNativeList.size() > 0) {
            TZLog.i(TAG, "getCachedFlurryAdNative cache size != 0");

            FlurryAdNative flurryAdNative = flurryAdNativeList.remove(0);

            AppSettings.setFlurryVideoLastTime(System.currentTimeMillis());
            AppSettings.setFlurryVideoPlayTimes(AppSettings.getFlurryVideoPlayTimes() + 1);

            return flurryAdNative;
        } else {
            TZLog.i(TAG, "getCachedFlurryAdNative cache size = 0");
            return null;
        }
    }


    private void addFlurryAdNative(FlurryAdNative flurryAdNative) {
        flurryAdNativeList.add(flurryAdNative);
    }

    /**
     * When the cache is empty this starts a fetch and still returns false, so a caller must check
     * again later rather than wait on this call.
     */
    public boolean isHasAd(){
        if(flurryAdNativeList.size() > 0){
            return true;
        }else{
            loadAd();
            return false;
        }
    }

    /**
     * Drops the oldest pending record; on an empty queue it does nothing, so a repeated callback
     * cannot throw.
     */
    private void removeRequest(){
        if(flurryAdNativeRequestQueue.size() > 0){
            flurryAdNativeRequestQueue.remove(0);
        }
    }

    private void startTimer(){
        stopTimer();

        if(timer == null){
            timer = new DTTimer(10 * 1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    removeRequest();
                }
            });
        }
    }

    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public List<FlurryAdNative> flurryAdNativeRequestQueue = new ArrayList<FlurryAdNative>();
    public DTTimer timer = null;

    /**
     * Starts at most one fetch at a time: it returns when a cached ad exists or a request is
     * pending. Otherwise it creates a fresh ad for the configured ad space, attaches a new
     * NativeVideoListener, fetches, and records the request so later calls wait for its callback.
     */
    public void loadAd() {
        TZLog.i(TAG, "loadAd flurryAdNativeList = " + flurryAdNativeList.size());
        // Because && binds tighter than ||, this reads as (cache non-empty) or (request pending).
        if(flurryAdNativeList != null && flurryAdNativeList.size() > 0 || flurryAdNativeRequestQueue.size() > 0){
            return;
        }

        TZLog.i(TAG, "loadAd is other flurry video is loading ad same time = " + flurryAdNativeRequestQueue.size());

        //Context context, String adSpaceName
        mFlurryAdNative = new FlurryAdNative(DTApplication.getInstance(), mAdSpaceName );
        mFlurryAdNative.setListener(new NativeVideoListener());
        mFlurryAdNative.fetchAd();

        flurryAdNativeRequestQueue.add(mFlurryAdNative);

        TZLog.i(TAG, "loadAd try fetch flurry video");
    }

    public void setFlurryNativeAdLoaderListener(NativeAdLoaderListener listener) {
        mFlurryNativeAdLoaderListener = listener;
    }

    /**
     * Acts only when loadAd has created an ad since the last destroy. It then drops that reference
     * and, if nothing is cached, starts a new fetch so an ad is ready next time.
     */
    public void destroy() {
        TZLog.i(TAG, "destroy mFlurryAdNative = " + mFlurryAdNative);

        if (mFlurryAdNative != null) {
            mFlurryAdNative = null;

            if (flurryAdNativeList.size() == 0) {
                loadAd();
            }
        }
    }

    /**
     * Checks the enable flag and daily limit first, so a disabled or exhausted placement never
     * triggers a fetch. Only when both pass does isHasAd run, and that call may start a fetch and
     * return false.
     */
    public boolean canPlayFlurrayVideo() {
        TZLog.i(TAG, "FlurryNativeVideo canPlayFlurrayVideo local limit");

        if (isFlurryVideoCanPlay()) {
            boolean hasAd = isHasAd();
            TZLog.i(TAG, "FlurryNativeVideo canPlayFlurrayVideo isHasAd " + hasAd);
            if (hasAd) {
                return true;
            }else{
                EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_not_have_ad", "", 0L);
            }
        }

        return false;
    }

    public boolean isFlurryVideoCanPlay() {
        TZLog.i(TAG, "FlurryNativeVideo isFlurryVideoCanPlay");

        // Any value other than BOOL.TRUE disables the placement, and the closed state is tracked.
        if (AdConfig.getInstance().getConfigData().flurryNativeVideoEnable != BOOL.TRUE) {
            TZLog.i(TAG, "FlurryNativeVideo isFlurryVideoCanPlay canPlayFlurrayVideo " +
                    "flurryNativeVideoEnable is false , should not play");
            EventTracker.getInstance().track("flurry_native_video", "flurry_native_video_is_close", "", 0L);
            return false;
        } else {
            return isNotVideoCountLimit();
        }
    }


    /**
     * Returns true while the daily count is within the limit. A count from an earlier day is
     * zeroed first, so only today's plays are compared. The count grows in
     * getCachedFlurryAdNative, not here.
     */
    public boolean isNotVideoCountLimit(){
        if (!ToolsForTime.isSameDay(AppSettings.getFlurryVideoLastTime(), System.currentTimeMillis())) {
            AppSettings.setFlurryVideoPlayTimes(0);
        }
        int flurryVideoPlayTimes = AppSettings.getFlurryVideoPlayTimes();
        int localLimit = AdConfig.getInstance().flurryNativeVideoAdCountLimit;
        // A negative configured limit falls back to 10; zero stays zero, and that still lets one
        // ad through because the check below is strictly greater.
        if(localLimit < 0 ){
            localLimit = 10;
        }

        TZLog.i(TAG, "FlurryNativeVideo isNotVideoCountLimit flurryVideoPlayTimes " + flurryVideoPlayTimes
                + " local limit" + localLimit);

        // The comparison is strict: with a limit of 3, a count of 3 passes and a count of 4 fails,
        // so up to the limit plus one ads can be taken per day.
        if(flurryVideoPlayTimes > localLimit)
        {
            TZLog.i(TAG, "FlurryNativeVideo isNotVideoCountLimit flurryVideoPlayTimes> videoLimit ");
            boolean isSameDay = ToolsForTime.isSameDay(AppSettings.getFlurryVideoLastTime(), System.currentTimeMillis());

            if (!isSameDay) {
                TZLog.i(TAG, "FlurryNativeVideo isNotVideoCountLimit canPlayFlurrayVideo play in diff day");

                TZLog.i(TAG, "FlurryNativeVideo isNotVideoCountLimit canPlayFlurrayVideo local limit return true");

                // The counter resets whenever the last play was on an earlier day.
                AppSettings.setFlurryVideoPlayTimes(0);

                return true;
            } else {
                TZLog.d(TAG, "FlurryNativeVideo isNotVideoCountLimit canPlayFlurrayVideo local limit return false");
                return false;
            }
        }
        TZLog.d(TAG, "FlurryNativeVideo isNotVideoCountLimit canPlayFlurrayVideo local limit return true");

        return true;
    }
}
