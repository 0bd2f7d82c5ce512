/*
 * Tracks each user click on the video button by counting clicks in clickTime and storing the
 * clickTime value at which a video, the last ad or a video-after-video ad ran; a value equal to
 * the current clickTime means that action is already done for this click. It also keeps a list of
 * cached video ad types, a native-interstitial flag and a lock. isCacheVideoCanPlay combines these
 * with the current activity and VideoDialogManager to decide whether a cached video may play.
 * Interstitials go through InterstitialStrategyManager. loadInterstitialWithCallback pairs a cache
 * listener with a 5-second java.util.Timer watchdog, so the waiting caller gets at most one of
 * onCache or onTimeout. playCacheAd2 shows a cached ad, reloads on close and may send a reward
 * command.
 */
package ad.video;

import android.app.Activity;

import com.core.adlibrary.utils.EventConstant;
import com.core.adlibrary.ad.scheme.watchvideo.GetInterstitialAdListener;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialCacheListener;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.ad.util.AdUtils;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.IVideoAdManager;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.baseadlibrary.ad.abstracts.AbstractAdPlayCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;
import me.syvovik.app.im.log.TZLog;

/**
 * Singleton implementation of {@link IVideoAdManager} that tracks the
 * click/play state of video ads and drives interstitial loading and playing.
 */
public class VideoAdManager implements IVideoAdManager {

    private static final String TAG = "VideoAdManager";

    /**
     * Set only through setShowVideo and read only by isShowVideo; no decision in this class
     * depends on it.
     */
    public boolean showingVideo = false;
    // Flag marking that a native interstitial is currently on screen.
    public boolean nativeInterstitialShowing = false;
    /**
     * Holds the result of the latest isCacheVideoCanPlay call; it starts true but every such call
     * overwrites it.
     */
    public boolean canPlayCacheVideo = true;
    public int clickTime = 0;//每点击一次，就+1;
    public int currentPlayForTime = 0;//currentPlayForTime == clickTime就不能播放Video Ad.
    public int lastPlayedClickTime = 0;//lastPlayedClickTime == clickTime就不能再播放last ad
    /**
     * Records the clickTime at which showVideoAfterVideoAd ran. Like the two markers above,
     * clickVideo resets it to 0, which cannot equal the clickTime of 1 or more that the click
     * leaves behind.
     */
    public int videoAfterVideoClickTime = 0;
    /**
     * Set through setCurrentVideoLock and cleared when an interstitial played by playCacheAd2
     * closes; while true, isCacheVideoCanPlay returns false.
     */
    public boolean currentVideoLock = false;
    // Ad types that currently have a cached video.
    public List cachedVideoTypes = new ArrayList<>();

    public static VideoAdManager getInstance() {
        return VideoAdManagerHolder.getInstance();
    }

    @Override
    public boolean canPlayLastAd() {
        // Before any click both counters are 0, so this returns false. After clickVideo, clickTime
        // is 1 and lastPlayedClickTime is 0, so it returns true until playLastAd copies 1 into
        // lastPlayedClickTime.
        return lastPlayedClickTime != clickTime;
    }

    @Override
    public void cancelAutoPlay() {
        TZLog.i(TAG, "cancelAutoPlay");
        // Marks the current click as already served, so isCurrentClickVideoPlayed turns true and
        // isCacheVideoCanPlay returns false until the next clickVideo.
        currentPlayForTime = clickTime;

    }

    @Override
    public void clickVideo() {
        TZLog.i(TAG, "clickVideo clickTime = " + clickTime);
        // Example: from clickTime 3 with all markers at 3, this makes clickTime 4 and the resets
        // below put the markers at 0. Video, last ad and video-after-video are then all allowed
        // again for the new click.
        clickTime++;
        currentPlayForTime = 0;
        lastPlayedClickTime = 0;
        videoAfterVideoClickTime = 0;
        // A new click also clears the native interstitial flag.
        this.nativeInterstitialShowing = false;
    }

    public boolean isNativeInterstitialShowing() {
        TZLog.i(TAG, "isShowNativeAdInterstitial isShowingNativeAdInterstitial = " + nativeInterstitialShowing);
        return nativeInterstitialShowing;
    }

    // ---------- Interstitial cache + timeout plumbing ----------
    // Listener currently waiting for a cached interstitial. Stored so
    // onCache() can hand the ready placement back to the call site.
    public GetInterstitialAdListener interstitialListener;
    // Set while a cached interstitial has not been handed out or shown yet.
    public boolean interstitialPendingShow = false;
    // 5-second timeout watchdog that fires onTimeout() to the call site if no
    // cached placement arrives in time.
    public Timer timer;
    /**
     * Kept alongside timer so cancelTimers can cancel both; scheduleCacheTimeout creates a fresh
     * pair on each call.
     */
    public TimerTask timerTask;

    public void loadInterstitial(Activity activity, int adType) {
        TZLog.i(TAG, "loadInterstitial");
        if (activity == null) {
            TZLog.e(TAG, "loadInterstitial activity is null");
            return;
        }
        // Provider types from AdConfig's effective black list are passed as filters before init,
        // so the strategy manager skips them for this load.
        int[] black = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(black));
        // init uses the fixed value 34 here, while the load below uses the caller's adType.
        InterstitialStrategyManager.getInstance().init(activity, 34);
        // Only the callbacks below are heard for this load. Of them, only onAdCached changes
        // state: it marks the interstitial as pending.
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "loadInterstitial onAdAllFailed interstitial is not shown, showing next end ad");
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "loadInterstitial onAdClosed adProviderType");
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "loadInterstitial onAdStartLoading adProviderType = " + baseAdConfig.adProviderType);
            }

            @Override
            public void onAdCached(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "ivo kelp vpn loadInterstitial onAdCached adProviderType = " + baseAdConfig.adProviderType);
                interstitialPendingShow = true;
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "loadInterstitial onAdShowing adProviderType = " + baseAdConfig.adProviderType);
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "loadInterstitial onAdComplete adProviderType = " + baseAdConfig.adProviderType);
            }
        });
        InterstitialStrategyManager.getInstance().load(adType);
    }

    public void loadInterstitialWithCallback(GetInterstitialAdListener listener, Activity activity, int adType) {
        TZLog.i(TAG, "ivo  loadInterstitial");
        // Overwrites any earlier waiting listener, which then receives neither onCache nor
        // onTimeout.
        interstitialListener = listener;
        // Start the timeout; either onCache or the timer clears the listener.
        scheduleCacheTimeout();

        int[] black = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(black));
        InterstitialStrategyManager.getInstance().init(activity, adType);
        // The cache callback can arrive before or after the 5-second timeout. Because it shares a
        // lock with the TimerTask, whichever runs first delivers and nulls the listener, and the
        // other finds null and does nothing.
        InterstitialStrategyManager.getInstance().setInterstitialCacheListener(new InterstitialCacheListener() {
            @Override
            public void onCache(AdInstanceConfiguration baseAdConfig) {
                TZLog.i(TAG, "ivo kelp vpn loadInterstitial onCache type = " + baseAdConfig.adProviderType);
                // If the call site is still waiting, deliver and clear the
                // pending state; otherwise keep the cached ad marked as pending.
                synchronized (VideoAdManager.this) {
                    if (interstitialListener != null) {
                        interstitialListener.onCache(baseAdConfig);
                        interstitialListener = null;
                        interstitialPendingShow = false;
                    } else {
                        // No caller is waiting, because the timeout already fired or no listener
                        // was set. The ad stays marked pending until a play or close callback in
                        // playCacheAd2 clears it.
                        interstitialPendingShow = true;
                    }
                }
            }
        });
        InterstitialStrategyManager.getInstance().load(adType);
    }

    // Cancel any running timer before starting a new one so only one fires.
    public final void cancelTimers() {
        // Timer.cancel discards the timer's scheduled task and lets its background thread end. The
        // task is cancelled too, and both fields are nulled so a later call finds nothing to
        // cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // Start the 5-second watchdog. If a listener is still waiting when it
    // fires, notify it with onTimeout().
    public final void scheduleCacheTimeout() {
        cancelTimers();
        // Each call creates a new Timer, so the previous one must be cancelled first; otherwise
        // its task could still fire onTimeout for the newly stored listener.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (VideoAdManager.this) {
                    if (interstitialListener != null) {
                        TZLog.i(TAG, "ivo kelp vpn onTime");
                        interstitialListener.onTimeout();
                        interstitialListener = null;
                        interstitialPendingShow = false;
                    }
                }
            }
        };
        // The timer is not cancelled when onCache delivers. It still fires after 5000 ms but then
        // finds the listener null.
        timer.schedule(timerTask, 5000);
    }

    @Override
    public void playLastAd() {
        // Copies clickTime, so canPlayLastAd returns false until the next clickVideo.
        lastPlayedClickTime = clickTime;
    }

    @Override
    public void removeVideoAdType(int adType) {
        if (cachedVideoTypes != null) {
            // Walks backwards so removing index i does not shift an unvisited element into i.
            // Every entry equal to adType is removed, not just the first. Entries must be
            // Integers, or the cast throws.
            for (int i = cachedVideoTypes.size() - 1; i >= 0; --i) {
                int type = (Integer) cachedVideoTypes.get(i);
                if (type == adType) {
                    cachedVideoTypes.remove(i);
                }
            }
        }
    }

    @Override
    public void setCurrentVideoLock(boolean lock) {
        TZLog.i(TAG, "setCurrentVideoLock currentVideoLock = " + lock);
        currentVideoLock = lock;
    }

    @Override
    public void setShowVideo(boolean showVideo, int adType) {
        // adType is only logged; the flag is stored whatever the type.
        TZLog.i(TAG, "setShowVideo isShowVideo = " + showVideo + " ; adType = " + adType);
        this.showingVideo = showVideo;
    }

    @Override
    public void setVideoCached(int adType) {
        TZLog.i(TAG, "setVideoCached adType = " + adType);
        if (cachedVideoTypes != null) {
            // Appends without a duplicate check, so a type added twice is queued twice and later
            // handed out twice by getCachedVideo.
            cachedVideoTypes.add(adType);
        }
    }

    @Override
    public void showVideoAfterVideoAd() {
        TZLog.i(TAG, "showVideoAfterVideoAd currentVideoAdAfterVideoCount = " + videoAfterVideoClickTime + " clickTime = " + clickTime);
        // After this, isVideoAfterVideoAdHadNotShowedForCurrentClick returns false until
        // clickVideo increments clickTime.
        this.videoAfterVideoClickTime = clickTime;
    }

    @Override
    public void videoPlayed(int adType) {
        TZLog.i(TAG, "videoPlayed adType = " + adType);
        // Same effect as cancelAutoPlay: the current click counts as played.
        currentPlayForTime = clickTime;
    }

    /**
     * Play a cached interstitial ad. On close this reloads the interstitial,
     * clears the current-video lock and, unless the ad type is 13, sends a
     * reward command.
     */
    public void playCacheAd2(final Activity activity, int adType) {
        TZLog.i(TAG, "ivo kelp vpn playCacheAd");
        // The callbacks capture activity and adType, so closing can reload an interstitial of the
        // same type.
        InterstitialStrategyManager.getInstance().playCacheAd(new AbstractAdPlayCallbackListener() {
            @Override
            public void onAdClosed(AdInstanceConfiguration baseAdConfig) {
                super.onAdClosed(baseAdConfig);
                EventConstant.event("adInterstitialCategory",
                        "close",EventConstant.makeInterstitialLabel(baseAdConfig.adProviderType,adType,baseAdConfig.adPlacementId));
                // Close, play-start and play-succeeded all clear the pending flag, so it is false
                // once the ad has shown.
                interstitialPendingShow = false;
                // Reload the interstitial after this one closes.
                loadInterstitial(activity,adType);
                VideoAdManager.getInstance().setCurrentVideoLock(false);

                // Reward the user unless the ad type is 13.
                if (adType!= 13) {
                    DTAdRewardCmd cmd = new DTAdRewardCmd();
                    // The reward carries the provider type from the closing ad's config, not the
                    // adType passed to this method.
                    cmd.adType = baseAdConfig.adProviderType;
                    cmd.amount = 0.5f;
                    TZLog.d(TAG,"ivo kelp vpn cmd.amount  = "+cmd.amount);
                    // The order id is a UUID whose most significant 64 bits are the numeric user
                    // id and whose least significant 64 bits are the close time in milliseconds.
                    // For example, user 42 closing at 1000 ms gives
                    // 00000000-0000-002a-0000-0000000003e8.
                    cmd.orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()), System.currentTimeMillis()).toString();
                    TpClient.getInstance().rewardAd(cmd);
                }
            }

            @Override
            public void onAdEnded(AdInstanceConfiguration baseAdConfig) {
                super.onAdEnded(baseAdConfig);
                TZLog.i(TAG, "ivo kelp vpn onAdEnded adProviderType = " + baseAdConfig.adProviderType);
            }

            @Override
            public void onAdPlayError(ErrorMsg errorMsg) {
                super.onAdPlayError(errorMsg);
                // A null error returns quietly; otherwise the message is only logged.
                if (errorMsg == null) {
                    return;
                }
                TZLog.i(TAG, "ivo kelp vpn onAdPlayError errorMsg = " + errorMsg.getErrorMsg());
            }

            @Override
            public void onAdOpened(AdInstanceConfiguration baseAdConfig) {
                super.onAdOpened(baseAdConfig);
                TZLog.i(TAG, "ivo kelp vpn onAdOpened adProviderType = " + baseAdConfig.adProviderType);
            }

            @Override
            public void onAdPlaySucceeded(AdInstanceConfiguration baseAdConfig) {
                super.onAdPlaySucceeded(baseAdConfig);
                TZLog.i(TAG, "ivo kelp vpn onAdPlaySucceeded adProviderType = " + baseAdConfig.adProviderType);
                interstitialPendingShow = false;
            }

            @Override
            public void onAdPlayStart(AdInstanceConfiguration baseAdConfig) {
                super.onAdPlayStart(baseAdConfig);
                TZLog.i(TAG, "ivo kelp vpn onAdShowing adProviderType = " + baseAdConfig.adProviderType);
                EventConstant.event("adInterstitialCategory",
                        "show_success",EventConstant.makeInterstitialLabel(baseAdConfig.adProviderType,adType,baseAdConfig.adPlacementId));
                interstitialPendingShow = false;
            }
        }, adType);
    }

    public void onNativeInterstitialOpened() {
        TZLog.i(TAG, "onNativeAdInterstitialOpened");
        // While true, isCacheVideoCanPlay returns false; onNativeInterstitialClosed or the next
        // clickVideo clears it.
        this.nativeInterstitialShowing = true;
    }

    public void onNativeInterstitialClosed() {
        TZLog.i(TAG, "onNativeAdInterstitialClosed");
        this.nativeInterstitialShowing = false;
    }

    @Override
    public int getCachedVideo() {
        // Treats cachedVideoTypes as a FIFO queue: the head entry is removed and returned. 0 is
        // returned when the list is null or empty, so 0 means no cached type.
        int cachedVideo = 0;
        if (cachedVideoTypes != null && cachedVideoTypes.size() > 0) {
            cachedVideo = (Integer) ((Integer) this.cachedVideoTypes.remove(0));
        }

        TZLog.i(TAG, "getCachedVideo adType = " + cachedVideo);
        return cachedVideo;
    }

    @Override
    public boolean isCacheVideoCanPlay(int adType) {
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        TZLog.d(TAG,"isCacheVideoCanPlay adType = "+adType
                +" ; currentPlayForTime = " + currentPlayForTime
                +" ; clickTime = " + clickTime
                +" ; inBackground = " + DTApplication.getInstance().isAppInBackground()
                +" ; currentActivity = " + currentActivity);
        // A cached video may play only when every check passes. The current click has not been
        // served, the foreground activity is a GetCreditsActivity and the app is not in the
        // background. The lock is off, no native interstitial is showing and VideoDialogManager
        // reports no dialog. Example: after clickVideo on the credits screen with nothing else
        // open this is true, and a following videoPlayed makes it false.
        if (!isCurrentClickVideoPlayed() && currentActivity != null && currentActivity instanceof GetCreditsActivity &&
                !DTApplication.getInstance().isAppInBackground() && !isCurrentVideoLock() && !isNativeInterstitialShowing()
                && !VideoDialogManager.getInstance().isDialogShowing()) {
            canPlayCacheVideo = true;
        } else {
            canPlayCacheVideo = false;
        }
        TZLog.i(TAG,"isCacheVideoCanPlay adType = "+adType +" ; mCanPlayCacheVideo = " + canPlayCacheVideo
                +" ; currentActivity = "+DTApplication.getInstance().getCurrentActivity());
        return canPlayCacheVideo;
    }

    @Override
    public boolean isCachedVideo() {

        // Replaces the field with whatever AdManager returns, so later getCachedVideo,
        // setVideoCached and removeVideoAdType act on that list. If the result is null, those
        // calls skip their work and getCachedVideo returns 0.
        cachedVideoTypes = AdManager.getInstance().getCachedAdList();
        if (cachedVideoTypes != null) {
            TZLog.d(TAG,"isCachedVideo cachedVideoTypeList = " + Arrays.toString(cachedVideoTypes.toArray()));
        } else {
            TZLog.d(TAG,"isCachedVideo cachedVideoTypeList = null");
        }

        return cachedVideoTypes != null && cachedVideoTypes.size() > 0;
    }

    @Override
    public boolean isCurrentClickVideoPlayed() {
        TZLog.d(TAG,"isCurrentClickVideoPlayed currentPlayForTime = " + currentPlayForTime + " clickTime = " + clickTime);
        // True before any click, because both values start at 0.
        return currentPlayForTime == clickTime;

    }

    @Override
    public boolean isCurrentVideoLock() {
        TZLog.i(TAG, "isCurrentVideoLock currentVideoLock = " + currentVideoLock);
        return currentVideoLock;
    }

    @Override
    public boolean isShowVideo() {
        TZLog.i(TAG, "isShowVideo mIsShowVideo = " + showingVideo);
        return showingVideo;
    }

    @Override
    public boolean isVideoAfterVideoAdHadNotShowedForCurrentClick() {
        TZLog.i(TAG, "isVideoAfterVideoAdHadNotShowedForCurrentClick = " + (videoAfterVideoClickTime != clickTime));
        // Before any click both values are 0, so this starts out false.
        return videoAfterVideoClickTime != clickTime;
    }

    @Override
    public List getCachedAdList() {
        List cachedAdList = AdManager.getInstance().getCachedAdList();
        cachedVideoTypes= cachedAdList;
        // The field ends up as a new empty list, not the AdManager list, so previously queued
        // types are dropped. The caller still receives AdManager's list, which may be null.
        cachedVideoTypes =new ArrayList();
        TZLog.i(TAG,"getCachedAdList cachedVideoTypeList = "+ Arrays.toString(cachedAdList == null ? null : cachedAdList.toArray()));
        return cachedAdList;
    }


    // Holder class for the singleton instance.
    public static abstract class VideoAdManagerHolder {
        /**
         * Created when VideoAdManagerHolder is first initialised; every getInstance call returns
         * this same object.
         */
        public static VideoAdManager INSTANCE = new VideoAdManager();

        public static VideoAdManager getInstance() {
            return INSTANCE;
        }
    }
}
