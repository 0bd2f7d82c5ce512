/*
 * Keeps two video-after-video and video-after-interstitial play counts and their timestamps in a
 * singleton backed by the VideoLoadingAdConfig shared preferences file. getInstance loads them
 * from preferences on first use, guarded by the loaded flag. Setters change only the in-memory
 * values, and saveToPreferences must be called to persist them.
 */
package ad.video;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public class VideoLoadingAdConfig {
    public int mVideoAfterVideoPlayCount = 0;
    public int mVideoAfterInterstitialPlayCount = 0;
    public long mVideoAfterVideoPlayTime = 0;
    public long mVideoAfterInterstitialPlayTime = 0;
    /**
     * Set only at the end of loadFromPreferences, so later getInstance calls do not reread
     * preferences and overwrite unsaved in-memory changes.
     */
    public boolean loaded = false;

    public static VideoLoadingAdConfig getInstance() {
        VideoLoadingAdConfig instance = VideoLoadingAdConfig.VideoLoadingAdConfigHolder.getInstance();
        if (!instance.loaded) {
            instance.loadFromPreferences();
        }

        return instance;
    }

    public int getVideoAfterInterstitialPlayCount() {
        return mVideoAfterInterstitialPlayCount;
    }

    public void loadFromPreferences() {
        SharedPreferences preferences = SPUtils.getSharedPreferences("VideoLoadingAdConfig");
        // Missing keys read as 0, so a fresh install starts with all counts and times at zero.
        this.mVideoAfterVideoPlayCount = preferences.getInt("videoAfterVideoPlayCount", 0);
        this.mVideoAfterInterstitialPlayCount = preferences.getInt("videoAfterInterstitialPlayCount", 0);
        this.mVideoAfterVideoPlayTime = preferences.getLong("videoAfterVideoPlayTime", 0L);
        this.mVideoAfterInterstitialPlayTime = preferences.getLong("videoAfterInterstitialPlayTime", 0L);
        TZLog.i("VideoLoadingAdConfig", "videoAfterVideoPlayCount = " + mVideoAfterVideoPlayCount);
        TZLog.i("VideoLoadingAdConfig", "videoAfterInterstitialPlayCount = " + mVideoAfterInterstitialPlayCount);
        TZLog.i("VideoLoadingAdConfig", "videoAfterVideoPlayTime = " + mVideoAfterVideoPlayTime);
        TZLog.i("VideoLoadingAdConfig", "videoAfterInterstitialPlayTime = " + mVideoAfterInterstitialPlayTime);
        this.loaded = true;
    }

    public void saveToPreferences() {
        SharedPreferences preferences = SPUtils.getSharedPreferences("VideoLoadingAdConfig");
        SharedPreferences.Editor editor = preferences.edit();
        // The keys match those read in loadFromPreferences, so a save followed by a load returns
        // the same values.
        editor.putInt("videoAfterVideoPlayCount", this.mVideoAfterVideoPlayCount);
        editor.putInt("videoAfterInterstitialPlayCount", this.mVideoAfterInterstitialPlayCount);
        editor.putLong("videoAfterVideoPlayTime", this.mVideoAfterVideoPlayTime);
        editor.putLong("videoAfterInterstitialPlayTime", this.mVideoAfterInterstitialPlayTime);
        // apply updates the in-memory preference values at once and writes to disk asynchronously.
        editor.apply();
    }

    public void setVideoAfterInterstitialPlayCount(int videoAfterInterstitialPlayCount) {
        // Not persisted until saveToPreferences is called.
        this.mVideoAfterInterstitialPlayCount = videoAfterInterstitialPlayCount;
    }

    public void setVideoAfterInterstitialPlayTime(long videoAfterInterstitialPlayTime) {
        this.mVideoAfterInterstitialPlayTime = videoAfterInterstitialPlayTime;
    }

    public static abstract class VideoLoadingAdConfigHolder {
        public static VideoLoadingAdConfig INSTANCE = new VideoLoadingAdConfig();

        public static VideoLoadingAdConfig getInstance() {
            return INSTANCE;
        }
    }
}
