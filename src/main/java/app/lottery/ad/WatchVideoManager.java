/*
 * Wraps the ad library's watch-video strategy as an app-wide singleton that initializes it, loads
 * and plays or plays cached reward videos, and forwards its callbacks to one app-side
 * WatchVideoListener. Every call into the strategy is guarded: any Throwable sets hasFailed, and
 * after that each method returns a failure value or reports onAdAllFailed without touching the
 * strategy until init clears the flag. setListener registers a forwarding listener that also posts
 * reward commands through TpClient when certain provider types close, keeps a static showing flag,
 * and raises a timed notification when a video becomes cached away from GetCreditsActivity. init
 * must have succeeded first, since loading and playing refuse to run while isReady is false.
 */
package app.lottery.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.adlibrary.ad.scheme.watchvideo.WatchVideoStrategy;

import java.util.UUID;

import app.ad.util.AdUtils;
import app.stats.GaTracker;
import ad.video.VideoRewardGATimer;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.log.TZLog;

public class WatchVideoManager {
    /**
     * The forwarding listener reads this field at the time of each event, so replacing or clearing
     * it changes who is notified without registering again.
     */
    public WatchVideoListener listener;
    /**
     * Sticky failure latch: set by any Throwable from the strategy and cleared only at the start
     * of init.
     */
    public boolean hasFailed = false;

    /**
     * Static; true from onAdShowing, when a listener is set, until onAdClosed.
     */
    public static boolean showing;
    public int pendingAdType = 1;

    /**
     * True once the cached-video notification has been posted; it blocks further notifications
     * until loadAndPlay or playCachedVideo passes its readiness check and clears it.
     */
    public boolean hasCachedVideoTip;

    /**
     * The holder class defers creating the single instance until getInstance first touches it, and
     * JVM class initialization makes that creation happen once.
     */
    public abstract static class SingletonHolder {
        public static WatchVideoManager INSTANCE = new WatchVideoManager();
    }

    public static WatchVideoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns false without calling the strategy after a failure, and latches hasFailed if the
     * strategy itself throws.
     */
    public boolean isReady() {
        if (hasFailed) {
            return false;
        }
        try {
            return WatchVideoStrategy.getInstance().isInited();
        } catch (Throwable throwable) {
            hasFailed = true;
            return false;
        }
    }

    /**
     * -1 means no provider type, returned both after an earlier failure and when the strategy
     * throws.
     */
    public int getCachedProviderType() {
        if (hasFailed) {
            return -1;
        }
        try {
            return WatchVideoStrategy.getInstance().getCachedVideoProviderType();
        } catch (Throwable throwable) {
            hasFailed = true;
            return -1;
        }
    }

    /**
     * adType travels as the adType extra of the GetCreditsActivity intent handed to the
     * notification.
     */
    public final void handleVideoAdCached(final int adType) {
        TZLog.i("WatchVideoStrategyManager", "handleVideoAdCached ad type = " + adType + ", hasCachedVideoTip = " + hasCachedVideoTip);
        if (!hasCachedVideoTip) {
            Context topActivity = DTApplication.getInstance().getCurrentActivity();
            if (topActivity != null) {
                // Show the notification for the following cases:
                // 1. if the app is at background.
                // 2. if the top activity is not the GetCreditsActivity.
                if (DTApplication.getInstance().isAppInBackground() || (!topActivity.getClass().getName().equals(GetCreditsActivity.class.getName()))) {
                    TZLog.i("WatchVideoStrategyManager", "Receive video available event, show notification now");

                    String message = topActivity.getString(R.string.video_cached_tip);
                    Intent intent = new Intent(topActivity, GetCreditsActivity.class);
                    intent.putExtra("adType", adType);
                    ToolsForNotification.createNotificationForVideoCache(topActivity, message, intent);

                    // Set before scheduling, so a second cache event within the next five seconds
                    // cannot post again.
                    hasCachedVideoTip = true;
                    // After 5000 ms on the main thread the notification is cancelled through
                    // whatever activity is current then; if there is none, it is left in place.
                    DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                        @Override
                        public void run() {
                            DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
                            if (currentActivity != null) {
                                TZLog.i("WatchVideoStrategyManager", "cancel video cache notification");
                                ToolsForNotification.cancelVideoCacheNotification(currentActivity);
                            }
                        }
                    }, 5000);

                }
            }
        }
    }

    /**
     * Clears the failure latch first, so a later init can recover after an earlier throw; a throw
     * here latches it again.
     */
    public void init(Activity activity, int adType) {
        TZLog.i("WatchVideoStrategyManager", "init");
        try {
            hasFailed = false;
            WatchVideoStrategy.getInstance().init(activity, adType);
        } catch (Throwable throwable) {
            hasFailed = true;
        }
    }

    public boolean hasCachedVideo() {
        if (hasFailed) {
            return false;
        }
        try {
            return WatchVideoStrategy.getInstance().isCachedVideo();
        } catch (Throwable throwable) {
            hasFailed = true;
            return false;
        }
    }

    public void loadAndPlay(Activity activity) {
        TZLog.i("WatchVideoStrategyManager", "loadAndPlay");
        // Failure is reported through onAdAllFailed rather than a return value, so it surfaces
        // only through the listener.
        if (hasFailed || !isReady()) {
            if (listener != null) {
                listener.onAdAllFailed();
            }
            return;
        }

        // Clearing the tip flag lets the next cached video raise a notification again.
        if (hasCachedVideoTip) {
            hasCachedVideoTip = false;
        }
        GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_load_play_one", "", 0);
        // Blacklisted provider types are set as a filter before loading, so the strategy applies
        // them to this load.
        int[] filterIds = AdConfig.getInstance().getBlackAdTypesEffective();

        try {
            WatchVideoStrategy.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(filterIds));
            WatchVideoStrategy.getInstance().loadAndPlay(activity, 17);
        } catch (Throwable throwable) {
            hasFailed = true;
            if (listener != null) {
                listener.onAdAllFailed();
            }
        }
    }

    public void playCachedVideo(Activity activity, int adType, int adProviderType) {
        TZLog.i("WatchVideoStrategyManager", "playCachedVideo");
        // Stored before the readiness check, so it is updated even when the play request fails.
        pendingAdType = adType;

        if (hasFailed || !isReady()) {
            if (listener != null) {
                listener.onAdAllFailed();
            }
            return;
        }
        if (hasCachedVideoTip) {
            hasCachedVideoTip = false;
        }

        try {
            // Only the provider type reaches the strategy; adType is kept in pendingAdType.
            WatchVideoStrategy.getInstance().playCachedVideo(adProviderType);
        } catch (Throwable throwable) {
            hasFailed = true;
            if (listener != null) {
                listener.onAdAllFailed();
            }
        }
    }

    public void setListener(WatchVideoListener listener) {
        this.listener = listener;
        if (hasFailed) {
            return;
        }
        try {
            // Each call registers a new forwarding listener; each callback reads the listener
            // field at event time and skips forwarding when it is null.
            WatchVideoStrategy.getInstance().registerWatchVideoStategyManagerListener(new com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListener() {
                @Override
                public void onAdCached(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdCached(config);
                    }

                    // Forwarding comes before the check, so the app listener sees every cache
                    // event; the notification path runs only when the strategy reports a cached
                    // video, and the provider type is passed as the intent's adType.
                    if (hasCachedVideo()) {
                        TZLog.d("WatchVideoStrategyManager", "onAdLoadSucceeded is cached video");
                        handleVideoAdCached(config.adProviderType);
                    } else {
                        TZLog.d("WatchVideoStrategyManager", "onAdLoadSucceeded is not cached video");
                    }
                }

                @Override
                public void onAdStartLoading(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdStartLoading(config);
                    }
                }

                @Override
                public void onAdShowing(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        // showing is set only when a listener is attached, while onAdClosed clears
                        // it unconditionally.
                        showing = true;
                        listener.onAdShowing(config);

                        // For video ads, VideoRewardGATimer is marked here when the ad shows and
                        // is started in onAdClosed with the provider type.
                        if (config.adType == EnumAdType.AD_TYPE_VIDEO) {
                            VideoRewardGATimer.getInstance().markRewardReceived();
                        }
                    }
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration config) {
                    showing = false;
                    if (config.adType == EnumAdType.AD_TYPE_VIDEO) {
                        VideoRewardGATimer.getInstance().startVideoRewardTimer(config.adProviderType);
                    }
                    TZLog.i("WatchVideoStrategyManager", "onAdClosed adProviderType = " + config.adProviderType);

                    // Three provider types share one reward command whose adType is 118 for all of
                    // them. Each reward block posts an amount of 0.5 through TpClient, and only
                    // this one also sends the analytics event.
                    if (config.adProviderType == 118 || config.adProviderType == 36
                            || config.adProviderType == 4) {
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 118;
                        cmd.amount = (float) 0.5;
                        // The order id is a UUID whose most significant 64 bits are the user id
                        // value and least significant 64 bits the current milliseconds; e.g. user
                        // 5 at time 1000 gives 00000000-0000-0005-0000-0000000003e8.
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                        GaTracker.getInstance().sendRoutedEvent("get_credits", "reward_admob_video_ad", null, 0);
                    }

                    if (config.adProviderType == 1242) {
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 1242;
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }

                    if (config.adProviderType == 1245) {
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 1245;
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }

                    if (config.adProviderType == 1237) {
                        TZLog.i("WatchVideoStrategyManager", "FB video complete reward");
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 1237;
                        // Only this provider's reward command sets command tag 1.
                        cmd.setCommandTag(1);
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }


                    if (config.adProviderType == 120) {
                        TZLog.i("WatchVideoStrategyManager", "VungleVideoServiceImpl onAdClosed rewardAd adProviderType = " + config.adProviderType);
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 120;
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }

                    if (config.adProviderType == 327) {
                        TZLog.i("WatchVideoStrategyManager", "unityAds onAdClosed rewardAd adProviderType = " + config.adProviderType);
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 327;
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }

                    if (config.adProviderType == 110) {
                        TZLog.i("WatchVideoStrategyManager", "mopubAds onAdClosed rewardAd adProviderType = " + config.adProviderType);
                        DTAdRewardCmd cmd = new DTAdRewardCmd();
                        cmd.adType = 110;
                        cmd.amount = (float) 0.5;
                        String orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                                System.currentTimeMillis()).toString();
                        cmd.orderId = orderId;
                        TpClient.getInstance().rewardAd(cmd);
                    }

                    // The app listener is notified only after any reward command has been posted.
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdClosed(config);
                    }
                }

                // Clicks are not forwarded to the app listener.
                @Override
                public void onAdClick(AdInstanceConfiguration config) {

                }

                @Override
                public void onAdLoadError(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdLoadError(config);
                    }
                }

                @Override
                public void onAdPlayError(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdPlayError(config);
                    }
                }

                @Override
                public void onAdComplete(AdInstanceConfiguration config) {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdComplete(config);
                    }
                }

                @Override
                public void onAdAllFailed() {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdAllFailed();
                    }
                }

                @Override
                public void onAdAllStartLoading() {
                    WatchVideoListener listener = WatchVideoManager.this.listener;
                    if (listener != null) {
                        listener.onAdAllStartLoading();
                    }
                }
            });
        } catch (Throwable throwable) {
            hasFailed = true;
        }
    }

    /**
     * Does nothing after a failure; a throw while stopping latches the failure.
     */
    public void stopAll() {
        if (hasFailed) {
            return;
        }
        try {
            WatchVideoStrategy.getInstance().stopAll();
        } catch (Throwable throwable) {
            hasFailed = true;
        }
    }

    /**
     * Only drops the app listener; the forwarding listener stays registered with the strategy, so
     * reward posting on close continues.
     */
    public void clearListener() {
        this.listener = null;
    }


}
