/*
 * After a reward video, starts a 30-second DTTimer and, unless the timer is stopped first, reports
 * a not_receive_video_reward watch-video event through GaTracker. markVideoRewardStarted and
 * markRewardReceived feed canStartRewardTimer, which keeps one ad type from restarting the timer
 * too soon. saveLastVideoCompleteStatus persists an unfinished wait to the
 * recordLastVideoCompleteStatus preferences. restoreRewardRecord or checkLastRewardRecord later
 * resume or report that record and clear it. It also times how long an interstitial stayed up
 * between markInterstitialShown and reportInterstitialDuration.
 */
package ad.video;

import android.app.Activity;
import android.content.SharedPreferences;

import app.stats.GaTracker;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class VideoRewardGATimer {
    public boolean rewardTimerRunning = false;//视频奖励时间倒计时30s
    public DTTimer timer;
    public long interstitialShowTime = 0;
    public long lastVideoCompleteTime = 0;//最后一次视频观看完成的时间戳
    public long lastRewardResultTime = 0;//最后一次收到后台发放奖励的时间戳
    public int lastVideoCompleteType = 0;//记录上一次视频观看完成时的视频类型
    public long rewardStartTime = 0;
    public long rewardAdType = 0;


    public static VideoRewardGATimer getInstance() {
        return VideoRewardGATimerHolder.getInstance();
    }


    //广告页面开启reward广告时进行相关时间记录
    public void startVideoRewardTimer(final int adType) {

        // Cancels any earlier timer before the guards, so a rejected start still leaves no timer
        // running.
        cancelRewardTimer();

        if (!canStartRewardTimer(adType)) {
            return;
        }

        Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        TZLog.i("VideoRewardGATimer", "VideoRewardGATimer startVideoRewardTimer...adType =" + adType);
        rewardTimerRunning = true;
        lastVideoCompleteType = adType;
        lastVideoCompleteTime = System.currentTimeMillis();
        // The running flag and completion time are already set. If the activity is finishing, no
        // timer starts, but lastVideoCompleteTime stays non-zero until stopVideoRewardTimer clears
        // it, and saveLastVideoCompleteStatus can still persist it.
        if (!currentActivity.isFinishing()) {
            timer = new DTTimer(30 * 1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer t) {
                    // On expiry lastVideoCompleteTime goes back to 0, which makes a later
                    // stopVideoRewardTimer consult the persisted record instead.
                    VideoRewardGATimer.this.rewardTimerRunning = false;
                    VideoRewardGATimer.this.lastVideoCompleteTime = 0;
                    TZLog.i("VideoRewardGATimer", "VideoRewardGATimer startVideoRewardTimer...onTimer adType =" + adType);
                    GaTracker.getInstance().sendWatchVideo("get_credits", "not_receive_video_reward", adType + "", 0l);
                    //视频播放完成但是未收到服务器奖励反馈
                }
            });
            timer.start();
        }
    }

    public final boolean canStartRewardTimer(int adType) {
        if (AppConfig.getInstance().getVideoRewardReportEnable() == BOOL.FALSE) {
            TZLog.i("VideoRewardGATimer", "getVideoRewardReportEnable false");
            return false;
        }

        long now = System.currentTimeMillis();
        // Blocks only a repeat of rewardAdType: within 30 s of markVideoRewardStarted, or while no
        // reward result has arrived since then. Example: a start at 100000 ms checked at 110000 ms
        // for the same type gives 10000 < 30000, so false. At 200000 ms it is still false if
        // lastRewardResultTime is 90000. Any other type passes.
        if ((now - rewardStartTime < 30 * 1000 || lastRewardResultTime < rewardStartTime) && rewardAdType == adType) {
            TZLog.i("VideoRewardGATimer", "canStartVideoRewordTime false");
            return false;
        }
        return true;
    }

    public final void cancelRewardTimer() {
        rewardTimerRunning = false;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }


    //广告页面关闭reward video时候进行时间记录
    public void stopVideoRewardTimer(int adType) {
        if (!isRewardVideoType(adType)) {
            TZLog.i("VideoRewardGATimer", "VideoRewardGATimer isVideoAd false return...adType" + adType);
            return;
        }

        // Zero means the 30-second timer already expired or never started, so the persisted record
        // from an earlier run is checked for a matching ad type.
        if (lastVideoCompleteTime == 0) {
            TZLog.i("VideoRewardGATimer", "VideoRewardGATimer compareLastVideoRewardRecord" + adType);
            checkLastRewardRecord(adType);
        }

        lastVideoCompleteTime = 0;
        rewardTimerRunning = false;
        TZLog.i("VideoRewardGATimer", "VideoRewardGATimer stopVideoRewardTimer...adType" + adType);
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public void restoreRewardRecord() {
        if (AppConfig.getInstance().getVideoRewardReportEnable() == BOOL.FALSE) {
            return;
        }

        SharedPreferences preferences = SPUtils.getSharedPreferences("recordLastVideoCompleteStatus");
        int lastAdType = preferences.getInt("adType", 0);
        long lastVideoCompleteTime = preferences.getLong("video_complete_time", 0);
        // A record needs both a time and a type. The timer is restarted for the stored type and
        // the record is then cleared, so a second restore finds nothing.
        if (lastVideoCompleteTime != 0 && lastAdType != 0) {
            GaTracker.getInstance().sendWatchVideo("get_credits", "app_restart_start_timer", lastAdType + "", 0l);
            startVideoRewardTimer(preferences.getInt("adType", 0));
            clearLastVideoCompleteStatus(preferences);
        }
    }

    public final void checkLastRewardRecord(int adType) {

        SharedPreferences preferences = SPUtils.getSharedPreferences("recordLastVideoCompleteStatus");
        long lastVideoCompleteTime = preferences.getLong("video_complete_time", 0);
        if (lastVideoCompleteTime == 0) {
            return;
        }

        int lastAdType = preferences.getInt("adType", 0);
        // A stored type equal to the closing ad type reports receive_video_reward; the record is
        // cleared whether or not it matched.
        if (lastAdType == adType) {
            TZLog.i("VideoRewardGATimer", "VideoRewardGATimer compareLastVideoRewardRecord report" + adType);
            GaTracker.getInstance().sendWatchVideo("get_credits", "receive_video_reward", adType + "", 0l);
        }

        clearLastVideoCompleteStatus(preferences);
    }

    public void reportInterstitialDuration(int adType) {
        if (interstitialShowTime == 0) {
            return;
        }

        // A duration of exactly 5000 ms or less counts as interstitial_5-. Resetting to 0
        // afterwards means each markInterstitialShown is reported at most once.
        if (System.currentTimeMillis() - interstitialShowTime > 5 * 1000) {
            GaTracker.getInstance().sendWatchVideo("get_credits", "interstitial_5+", adType + "", 0l);
        } else {
            GaTracker.getInstance().sendWatchVideo("get_credits", "interstitial_5-", adType + "", 0l);
        }
        interstitialShowTime = 0;
    }

    public final boolean isRewardVideoType(int adType) {
        // Only these eight codes count as reward video types; any other code makes
        // stopVideoRewardTimer return without touching state.
        return adType == 4 ||
                adType == 3 ||
                adType == 31 ||
                adType == 49 ||
                adType == 32 ||
                adType == 33 ||
                adType == 36 ||
                adType == 45;
    }

    public void saveLastVideoCompleteStatus() {
        // Nothing is saved unless a completion time is set and a non-zero type was recorded.
        if (DTApplication.getInstance() == null || lastVideoCompleteTime == 0 || lastVideoCompleteType == 0) {
            return;
        }

        // The timer is stopped but lastVideoCompleteTime stays set. The time and type are written
        // so restoreRewardRecord can resume the wait after a restart.
        cancelRewardTimer();
        TZLog.i("VideoRewardGATimer", "recordLastVideoCompleteStatus  lastVideoCompleteTime " + lastVideoCompleteTime + " lastVideoCompleteType " + lastVideoCompleteType);
        SharedPreferences preferences = SPUtils.getSharedPreferences("recordLastVideoCompleteStatus");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("video_complete_time", lastVideoCompleteTime);
        editor.putInt("adType", lastVideoCompleteType);
        editor.apply();
    }

    public final void clearLastVideoCompleteStatus(SharedPreferences preferences) {
        // Zeros are what restoreRewardRecord and checkLastRewardRecord treat as no record.
        SharedPreferences.Editor eidtor = preferences.edit();
        eidtor.putLong("video_complete_time", 0);
        eidtor.putInt("adType", 0);
        eidtor.apply();
    }



    public void markInterstitialShown() {
        interstitialShowTime = System.currentTimeMillis();
    }

    public void markVideoRewardStarted(int adType) {
        // Read by canStartRewardTimer together with rewardAdType.
        rewardStartTime = System.currentTimeMillis();
        rewardAdType = adType;
    }

    public void markRewardReceived() {
        lastRewardResultTime = System.currentTimeMillis();
    }


    public static abstract class VideoRewardGATimerHolder {
        public static final VideoRewardGATimer INSTANCE = new VideoRewardGATimer();

        public static VideoRewardGATimer getInstance() {
            return INSTANCE;
        }
    }
}
