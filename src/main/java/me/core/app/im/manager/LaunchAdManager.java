/*
 * Picks the launch-screen ad to show from the active config, prefetches its image, and decides at
 * show time whether it may appear. The constructor and updateConfig both run selectLaunchAd and
 * then preDownloadAdImage when ads are enabled, so adImageUrl is set before the background
 * download reads it. shouldShowAd combines several checks: network reachability, the enable flag,
 * the selected ad, a per-day show count kept in the "splash_ad_show" preferences, a version floor,
 * the country lists, and whether the prefetched image URL matches the saved one. recordShowTimes
 * advances the per-day count that isWithinDailyLimit reads.
 */
package me.core.app.im.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Iterator;

import me.core.app.im.entity.ActiveConfig;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.SPUtils;
import me.dt.imageloader.ImageLoader;
import me.syvovik.app.im.log.TZLog;

/**
 * 启动页广告管理器
 */
public class LaunchAdManager {
    /**
     * Replaced wholesale by updateConfig; a parse failure there leaves a default ActiveConfig
     * rather than null.
     */
    public ActiveConfig activeConfig;
    /**
     * Null when no entry in launchAd covers the current time; shouldShowAd checks this before
     * calling any method that dereferences it.
     */
    public ActiveConfig.LaunchAdConfig launchAdConfig;
    /**
     * Screen-specific image URL of the selected ad, or null when no ad is selected.
     */
    public String adImageUrl;
    /**
     * Holds "ad_img_url", the last URL whose image downloaded successfully, and "date_and_times",
     * the per-day show counter.
     */
    public SharedPreferences splashPrefs;

    public static LaunchAdManager getInstance() {
        return LaunchAdManagerHolder.INSTANCE;
    }

    public ActiveConfig getActiveConfig() {
        return this.activeConfig;
    }

    public String getAdImageUrl() {
        return this.adImageUrl;
    }

    public ActiveConfig.LaunchAdConfig getLaunchAdConfig() {
        return this.launchAdConfig;
    }

    /**
     * Runs on the first getInstance call through the holder class. AppConfig must already have an
     * active config, because launchAdEnable is read without a null check.
     */
    public LaunchAdManager() {
        this.activeConfig = AppConfig.getInstance().getActiveConfig();
        this.splashPrefs = SPUtils.getSharedPreferences("splash_ad_show");

        if (this.activeConfig.launchAdEnable == 1) {
            selectLaunchAd();
            preDownloadAdImage();
        }
    }

    /**
     * A null or empty string leaves the current config untouched. When the new config has
     * launchAdEnable other than 1, the earlier launchAdConfig and adImageUrl are kept, but
     * shouldShowAd still returns false through isLaunchAdEnabled.
     */
    public void updateConfig(String configInfo) {
        if (!TextUtils.isEmpty(configInfo)) {
            try {
                Gson gson = new Gson();
                this.activeConfig = (ActiveConfig)gson.fromJson(configInfo, ActiveConfig.class);
            } catch (Exception e) {
                this.activeConfig = new ActiveConfig();
            }

            if (this.activeConfig.launchAdEnable == 1) {
                selectLaunchAd();
                preDownloadAdImage();
            }
        }
    }

    /**
     * Takes the first launchAd entry whose beginTime..endTime range contains now, in epoch seconds
     * and inclusive at both ends. Later entries that also cover now are ignored.
     */
    public final void selectLaunchAd() {
        ActiveConfig.LaunchAdConfig selected = null;
        if (this.activeConfig.launchAd.size() > 0) {
            Iterator iterator = this.activeConfig.launchAd.iterator();

            while(iterator.hasNext()) {
                ActiveConfig.LaunchAdConfig config = (ActiveConfig.LaunchAdConfig)iterator.next();
                long time = System.currentTimeMillis() / 1000L;
                if (time >= (long)config.beginTime && time <= (long)config.endTime) {
                    selected = config;
                    break;
                }
            }
        }

        this.launchAdConfig = selected;
        if (selected == null) {
            this.adImageUrl = null;
        }

        if (this.launchAdConfig != null) {
            // screenLayout masked with 15 gives the screen size class, and classes 3 and above get
            // the pad image. Otherwise a densityDpi of 320 or more gets the large image, and
            // everything below that gets the normal one.
            int screenSize = DTApplication.getInstance().getResources().getConfiguration().screenLayout & 15;
            if (screenSize >= 3) {
                this.adImageUrl = this.launchAdConfig.padImageUrl;
            } else if (DTApplication.getInstance().getResources().getDisplayMetrics().densityDpi >= 320) {
                this.adImageUrl = this.launchAdConfig.largeImageUrl;
            } else {
                this.adImageUrl = this.launchAdConfig.normalImageUrl;
            }

        }
    }

    /**
     * A non-empty whitelist wins and the blacklist is then ignored; with neither list set, every
     * country passes. Example: whitelist [US] with blacklist [US] still allows US.
     */
    public final boolean isCountryAllowed() {
        String countryCode = DTSystemContext.getISOCode();
        if (this.launchAdConfig.whiteCountryList != null && this.launchAdConfig.whiteCountryList.size() > 0) {
            return this.launchAdConfig.whiteCountryList.contains(countryCode);
        } else {
            return this.launchAdConfig.blackCountryList != null && this.launchAdConfig.blackCountryList.size() > 0 ? !this.launchAdConfig.blackCountryList.contains(countryCode) : true;
        }
    }

    public final boolean isLaunchAdEnabled() {
        return this.activeConfig.launchAdEnable == 1;
    }

    public boolean shouldShowAd() {
        // The order matters: the && chain stops at launchAdConfig == null before
        // isWithinDailyLimit, isMinimumVersionMet and isCountryAllowed dereference it.
        return DTApplication.getInstance().getNetworkMonitor().isReachable() && this.isLaunchAdEnabled() && this.launchAdConfig != null && this.isWithinDailyLimit() && this.isMinimumVersionMet() && this.isCountryAllowed() && this.isImageCached();
    }

    /**
     * Compares the stored "date#count" with today's key, and a different date counts as a fresh
     * day that passes. Example: a stored count of 3 for today with showTimesADay 3 fails, since 3
     * < 3 is false.
     */
    public final boolean isWithinDailyLimit() {
        String savedDateAndTimes = this.splashPrefs.getString("date_and_times", "");
        if (TextUtils.isEmpty(savedDateAndTimes)) {
            return true;
        } else {
            String savedDate = savedDateAndTimes.split("#")[0];
            String savedShowTimes = savedDateAndTimes.split("#")[1];
            Calendar calendar = Calendar.getInstance();
            // Year, zero-based month and day of month are joined without separators, so month
            // index 2 and day 7 end the key in "27".
            String currentDate = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
            return !currentDate.equals(savedDate) || Integer.valueOf(savedShowTimes) < this.launchAdConfig.showTimesADay;
        }
    }

    /**
     * Compares minimumVersion with the fixed current version "2.6.4" segment by segment, and the
     * first differing segment decides. Example: "2.6.1" passes at the third segment (1 < 4), "2.7"
     * fails at the second (7 > 6), and equal versions pass. A minimum with more than three
     * segments, a non-numeric segment or a null value ends in the catch block and returns false.
     */
    public final boolean isMinimumVersionMet() {
        String minimumVersion = this.launchAdConfig.minimumVersion;

        try {
            String[] minArr = minimumVersion.split("\\.");
            String[] currentArr = "2.6.4".split("\\.");
            int length = minArr.length;

            for(int index = 0; index < length; ++index) {
                int a = Integer.parseInt(minArr[index]);
                int b = Integer.parseInt(currentArr[index]);
                if (a < b) {
                    return true;
                }

                if (a > b) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            TZLog.e("ActiveConfigMgr", "parse version code err : " + e.getMessage());
            return false;
        }
    }

    /**
     * True only once preDownloadAdImage has stored the current adImageUrl, so shouldShowAd fails
     * until the current image has been fetched.
     */
    public final boolean isImageCached() {
        String savedAdImageUrl = this.splashPrefs.getString("ad_img_url", "");
        return this.adImageUrl != null && this.adImageUrl.equals(savedAdImageUrl);
    }

    /**
     * Runs on its own thread named "pre_download_ad_image" and skips the download when the saved
     * URL already equals adImageUrl. The URL is written to preferences only when downloadImage
     * returns non-null. An exception is logged and leaves the saved URL unchanged, so the next
     * selection tries again.
     */
    public final void preDownloadAdImage() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String savedAdImageUrl = readPrefs(LaunchAdManager.this).getString("ad_img_url", "");
                String adImageUrl = readAdImageUrl(LaunchAdManager.this);
                if (adImageUrl != null && !adImageUrl.equals(savedAdImageUrl)) {
                    try {
                        if (ImageLoader.INSTANCE.downloadImage(DTApplication.getInstance(), readAdImageUrl(LaunchAdManager.this)) != null) {
                            readPrefs(LaunchAdManager.this).edit().putString("ad_img_url", readAdImageUrl(LaunchAdManager.this)).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TZLog.e("ActiveConfigMgr", "download ImageFailed");
                    }

                }
            }
        }, "pre_download_ad_image")).start();
    }

    /**
     * An empty stored value splits into a single empty date that does not equal today, so the
     * first show of a day writes count 1. A stored date matching today has its count incremented
     * instead.
     */
    public void recordShowTimes() {
        // 格式: 日期#当天已展示次数
        String savedDateAndTimes = this.splashPrefs.getString("date_and_times", "");
        String savedDate = savedDateAndTimes.split("#")[0];
        int times = 1;
        Calendar calendar = Calendar.getInstance();
        String currentDate = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
        if (currentDate.equals(savedDate)) {
            times = Integer.parseInt(savedDateAndTimes.split("#")[1]) + 1;
        }

        savedDateAndTimes = currentDate + "#" + times;
        this.splashPrefs.edit().putString("date_and_times", savedDateAndTimes).apply();
    }

    /**
     * Static accessors that the anonymous Runnable in preDownloadAdImage uses to read the instance
     * fields.
     */
    public static String readAdImageUrl(LaunchAdManager manager) {
        return manager.adImageUrl;
    }

    public static SharedPreferences readPrefs(LaunchAdManager manager) {
        return manager.splashPrefs;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, which getInstance
     * triggers.
     */
    public abstract static class LaunchAdManagerHolder {
        public static final LaunchAdManager INSTANCE = new LaunchAdManager();
    }
}
