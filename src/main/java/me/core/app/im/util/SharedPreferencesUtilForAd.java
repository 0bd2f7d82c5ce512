/*
 * Keeps ad counters, timestamps and flags in one named preference store, so that ad display and
 * click pacing survives app restarts. Most setters write through one editor cached at class load
 * and call apply, which returns before the disk write. A few call commit, which blocks until the
 * value is written. Per-slot values add an int type, or the custom ad package name from AppConfig,
 * to a base key, so each ad type or package gets its own entry. Getters return 0, false, an empty
 * string or -1 when nothing is stored. Some methods go through SPUtils by store name instead of
 * the cached objects.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import me.core.app.im.manager.AppConfig;

public class SharedPreferencesUtilForAd {

    public static final String SHAREPREFERENCE_NAME = "ad_data_for_report";
    /**
     * Loaded once when the class initialises; every getter that does not go through SPUtils reads
     * from this instance.
     */
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME);
    /**
     * One editor is shared by every setter; each setter flushes it right after its put, so no put
     * is left pending once a setter returns.
     */
    private static final SharedPreferences.Editor editor = localInfo.edit();

    private static final String SOW_FLURRY_AD_CLICK_TIME = "sow_flurry_ad_click_time";
    private static final String CUSTOM_AD_CLICK_TIME = "custom_ad_click_time";
    private static final String CUSTOM_AD_INSTALL = "custom_ad_install";
    private static final String CLICK_NATIVE_AD_COUNT = "click_native_ad_count";
    private static final String FACEBOOK_AD_PLAYED_TIME = "FacebookAdPlayedTime";
    private static final String FACEBOOK_AD_PLAYED_COUNT = "FacebookAdPlayedCunt";
    private static final String LAST_CLICK_NATIVE_AD_TIME = "last_click_native_ad_time";
    private static final String SAVE_INSTALLED_PACKAGE_NAME = "save_installed_package_name";
    private static final String LAST_SHOW_NATIVE_AD_TIME = "last_show_native_ad_time";
    private static final String SHOW_NATIVE_AD_TIMES_TODAY = "show_native_ad_times_today";
    private static final String SUPER_NATIVE_SAVE_OFFER_CLICK = "super_native_offer_click";
    private static final String SUPER_NATIVE_STATUS = "super_native_status";
    private static final String SAVE_FB_TEST_ID = "save_fb_test_id";
    private static final String SHOW_VIDEO_OFFER_LAST_TIME = "show_video_offer_last_time";
    private static final String SHOW_VIDEO_OFFER_TIMES_ONE_DAY = "show_video_offer_times_one_day";
    private static final String SHOW_VIDEO_OFFER_TIMES = "show_video_offer_times";
    private static final String ACCUMULATIVE_AD_CREDITS = "accumulative_ad_credits";
    private static final String LAST_SHOW_VIDEO_AD_TIME = "last_show_video_ad_time";
    private static final String SHOW_LUCKY_BOX_TIMES = "show_lucky_box_times";
    private static final String SHOW_LUCKY_BOX_LAST_TIME = "show_lucky_box_last_time";
    private static final String LAST_TIME_SAVE_INS_ENTRANCE = "last_time_save_ins_entrance";
    private static final String FULL_SCREEN_AD_WHEN_SWITCH_TAB = "full_screen_ad_when_switch_tab";
    private static final String APP_WALL_INTERSTITIAL_AD_TYPE = "app_wall_interstitial_ad_type";
    private static final String APP_WALL_INTERSTITIAL_AD_CLICK_TIME = "app_wall_interstitial_ad_click_time";
    private static final String APP_OPEN_AD_GRAYSCALE_PERCENT  = "app_open_ad_grayscale_percent";
    private static final String APP_OPEN_AD_SHOW_COUNT_ONE_DAY = "app_open_ad_show_time_one_day";
    private static final String APP_OPEN_AD_LAST_SHOW_TIME = "app_open_ad_last_show_time";

    public static void setAppWallInterstitialAdType(int type) {
        editor.putInt(APP_WALL_INTERSTITIAL_AD_TYPE, type).apply();
    }

    public static int getAppWallInterstitialAdType() {
        // Returns 0 until a type has been set, so 0 also stands for unset.
        return localInfo.getInt(APP_WALL_INTERSTITIAL_AD_TYPE, 0);
    }

    public static void setAppWallInterstitialAdClickTime(long time) {
        editor.putLong(APP_WALL_INTERSTITIAL_AD_CLICK_TIME, time).apply();
    }

    public static long getAppWallInterstitialAdClickTime() {
        return localInfo.getLong(APP_WALL_INTERSTITIAL_AD_CLICK_TIME, 0L);
    }

    /**
     * Stores the current clock time and the count together as one string "time,count", e.g.
     * showCount 3 at time 12345 gives "12345,3"; the two getters below split it back apart.
     */
    public static void setFullScreenAdInfoWhenSwitchTab(int showCount) {
        StringBuilder info = new StringBuilder();
        info.append(System.currentTimeMillis()).append(",").append(showCount);
        editor.putString(FULL_SCREEN_AD_WHEN_SWITCH_TAB, info.toString()).apply();
    }

    /**
     * Returns the time part of the stored pair; with nothing stored, the empty string splits into
     * one element, so the length check returns 0, and an unparseable time also yields 0.
     */
    public static long getFullScreenAdLastDisplayTime() {
        String info[] = getFullScreenAdInfoWhenSwitchTab().split(",");
        if (info.length <= 1) {
            return 0L;
        }

        try {
            long ret = Long.parseLong(info[0]);
            return ret;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Returns the count part, at index 1, of the same pair, e.g. "12345,3" gives 3; missing or
     * unparseable data gives 0 instead of an exception.
     */
    public static int getFullScreenAdDisplayCount() {
        String info[] = getFullScreenAdInfoWhenSwitchTab().split(",");
        if (info.length <= 1) {
            return 0;
        }

        try {
            int ret = Integer.parseInt(info[1]);
            return ret;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Raw "time,count" string, or empty when no tab-switch ad was ever recorded.
     */
    public static String getFullScreenAdInfoWhenSwitchTab() {
        return localInfo.getString(FULL_SCREEN_AD_WHEN_SWITCH_TAB, "");
    }

    public static void setLastTimeSaveInsEntrance(long time) {
        editor.putLong(LAST_TIME_SAVE_INS_ENTRANCE, time).apply();
    }

    public static long getLastTimeSaveInsEntrance() {
        return localInfo.getLong(LAST_TIME_SAVE_INS_ENTRANCE, 0L);
    }

    public static void setShowMiraVoTimesOneDay(int count) {
        editor.putInt(SHOW_VIDEO_OFFER_TIMES_ONE_DAY, count).apply();
    }

    public static int getShowMiraVoTimesOneDay() {
        return localInfo.getInt(SHOW_VIDEO_OFFER_TIMES_ONE_DAY, 0);
    }

    public static void setShowMiraVoLastTime(long lastTime) {
        editor.putLong(SHOW_VIDEO_OFFER_LAST_TIME, lastTime).apply();
    }

    public static long getShowMiraVoLastTime() {
        return localInfo.getLong(SHOW_VIDEO_OFFER_LAST_TIME, 0L);
    }

    /**
     * Keyed per video ad type: type 2 reads and writes "last_show_video_ad_time2", so types never
     * overwrite each other.
     */
    public static void setLastTimeShowVideoAd(int type, long lastTime) {
        editor.putLong(LAST_SHOW_VIDEO_AD_TIME + type, lastTime).apply();
    }

    public static long getLastTimeShowVideoAd(int type) {
        return localInfo.getLong(LAST_SHOW_VIDEO_AD_TIME + type, 0L);
    }

    public static void setAppOpenAdGrayScalePercent(int maxPercent) {
        editor.putInt(APP_OPEN_AD_GRAYSCALE_PERCENT, maxPercent).apply();
    }

    public static int getAppOpenAdGrayScalePercent() {
        // Defaults to -1, not 0, so a caller can tell that no percentage was stored apart from a
        // stored 0.
        return localInfo.getInt(APP_OPEN_AD_GRAYSCALE_PERCENT, -1);
    }

    public static void setAppOpenAdShowCountOneDay(int count) {
        editor.putInt(APP_OPEN_AD_SHOW_COUNT_ONE_DAY, count).apply();
    }

    public static int getAppOpenAdShowCountOneDay() {
        return localInfo.getInt(APP_OPEN_AD_SHOW_COUNT_ONE_DAY, 0);
    }

    public static void setAppOpenAdLastShowTime(long time) {
        editor.putLong(APP_OPEN_AD_LAST_SHOW_TIME, time).apply();
    }

    public static long getAppOpenAdLastShowTime() {
        return localInfo.getLong(APP_OPEN_AD_LAST_SHOW_TIME, 0L);
    }


    public static void setAccumulativeAdCredits(float dayAdCredits) {
        editor.putFloat(ACCUMULATIVE_AD_CREDITS, dayAdCredits).apply();
    }

    public static float getAccumulativeAdCredits() {
        return localInfo.getFloat(ACCUMULATIVE_AD_CREDITS, 0);
    }

    public static void setShowLuckyBoxLastTime(long time) {
        editor.putLong(SHOW_LUCKY_BOX_LAST_TIME, time).apply();
    }

    public static long getShowLuckyBoxLastTime() {
        return localInfo.getLong(SHOW_LUCKY_BOX_LAST_TIME, 0L);
    }

    public static void setShowLuckyBoxTimes(int times) {
        editor.putInt(SHOW_LUCKY_BOX_TIMES, times).apply();
    }

    public static int getShowLuckyBoxTimes() {
        return localInfo.getInt(SHOW_LUCKY_BOX_TIMES, 0);
    }

    public static void setShowMiraVoTimes(int times) {
        editor.putInt(SHOW_VIDEO_OFFER_TIMES, times).apply();
    }

    public static int getShowMiraVoTimes() {
        return localInfo.getInt(SHOW_VIDEO_OFFER_TIMES, 0);
    }

    /**
     * Written through SPUtils under the store name instead of the cached editor, and read back in
     * getFbTestId by casting SPUtils' result to String.
     */
    public static void saveFbTestId(String fb_test_id) {
        SPUtils.put(SHAREPREFERENCE_NAME,
                SAVE_FB_TEST_ID, fb_test_id);
    }

    public static String getFbTestId() {
        return (String) SPUtils.get(SHAREPREFERENCE_NAME, SAVE_FB_TEST_ID
                , "");
    }

    public static void setLastFacebookAdShowTime(long lastTime) {
        editor.putLong(FACEBOOK_AD_PLAYED_TIME, lastTime).apply();
    }

    public static void setFacebookAdShowCount(int count) {
        editor.putInt(FACEBOOK_AD_PLAYED_COUNT,count).apply();
    }

    public static long getLastFacebookAdShowTime() {
        return localInfo.getLong(FACEBOOK_AD_PLAYED_TIME, 0L);
    }

    public static int getFacebookAdShowCount() {
        return localInfo.getInt(FACEBOOK_AD_PLAYED_COUNT,0);
    }

    /**
     * The key includes the custom ad package name read from AppConfig at call time, so each
     * configured package has its own click time; commit blocks until the write is done. If the
     * configured package changes, older entries stay under their old keys and the getter no longer
     * sees them.
     */
    public static void setCustomAdClickTime() {
        editor.putLong(CUSTOM_AD_CLICK_TIME +AppConfig.getInstance().getAppCommonConfig().customAdConfig.getCustomAdConfigPackageName(),
                System.currentTimeMillis()).commit();
    }

    /**
     * Must be called while the same package name is configured as when the setter ran, or it
     * returns 0.
     */
    public static long getCustomAdClickTime() {
        return localInfo.getLong(CUSTOM_AD_CLICK_TIME +AppConfig.getInstance().getAppCommonConfig().customAdConfig.getCustomAdConfigPackageName(),
                0L);
    }

    /**
     * Takes a boxed Long; passing null unboxes it and throws NullPointerException.
     */
    public static void setSowFlurryAdClickTime(Long time) {
        editor.putLong(SOW_FLURRY_AD_CLICK_TIME, time).apply();
    }

    public static long getSowFlurryAdClickTime() {
        return localInfo.getLong(SOW_FLURRY_AD_CLICK_TIME, 0L);
    }


    /**
     * Stores the given count as is under a per-type key; any incrementing happens outside this
     * method.
     */
    public static void setClickNativeAdCount(int type, int count) {
        editor.putInt(CLICK_NATIVE_AD_COUNT + type, count).commit();
    }

    /**
     * Records the current clock time as the last click for the type, e.g. type 1 uses the key
     * "last_click_native_ad_time1".
     */
    public static void setClickNativeAdTime(int type) {
        editor.putLong(LAST_CLICK_NATIVE_AD_TIME + type, System.currentTimeMillis()).commit();
    }

    public static int getClickNativeAdCount(int type) {
        return localInfo.getInt(CLICK_NATIVE_AD_COUNT + type, 0);
    }

    public static long getClickNativeAdTime(int type) {
        return localInfo.getLong(LAST_CLICK_NATIVE_AD_TIME + type, 0L);
    }


    /**
     * Only ever writes true, keyed by the configured package name, so this class offers no way to
     * turn the flag back off.
     */
    public static void setCustomAdInstall() {
        editor.putBoolean(CUSTOM_AD_INSTALL +AppConfig.getInstance().getAppCommonConfig().customAdConfig.getCustomAdConfigPackageName(),
                true).apply();
    }

    public static boolean getCustomAdInstall() {
        return localInfo.getBoolean(CUSTOM_AD_INSTALL +AppConfig.getInstance().getAppCommonConfig().customAdConfig.getCustomAdConfigPackageName(),
                false);
    }

    public static void setSaveInstalledPackageName(String packageName) {
        editor.putString(SAVE_INSTALLED_PACKAGE_NAME, packageName).apply();
    }

    public static String getSaveInstalledPackageName() {
        return localInfo.getString(SAVE_INSTALLED_PACKAGE_NAME,"");
    }

    /**
     * Reads through SPUtils with a long default and casts the result to long; setLastShowAdTime
     * stores a long under the same key.
     */
    public static long getLastShowAdTime(int type) {
        return (long) SPUtils.get(SHAREPREFERENCE_NAME, LAST_SHOW_NATIVE_AD_TIME + type,
                (long) 0);
    }

    public static void setLastShowAdTime(int type , long time) {
        SPUtils.put(SHAREPREFERENCE_NAME, LAST_SHOW_NATIVE_AD_TIME + type, time);
    }

    /**
     * Per-type daily count; nothing here resets it when the day changes, so a caller has to write
     * the new value itself.
     */
    public static int getShowAdTimesToday(int type) {
        return (int) SPUtils.get(SHAREPREFERENCE_NAME, SHOW_NATIVE_AD_TIMES_TODAY + type,
                0);
    }

    public static void setShowAdTimesToday(int type , int times) {
        SPUtils.put(SHAREPREFERENCE_NAME, SHOW_NATIVE_AD_TIMES_TODAY + type, times);
    }

    /**
     * One string per type, written with commit; its content is returned unchanged by the getter.
     */
    public static void setSuperNativeOfferClick(int type,String superNativeInfo) {
        editor.putString(SUPER_NATIVE_SAVE_OFFER_CLICK+ type,superNativeInfo).commit();
    }

    public static String getSuperNativeOfferClick(int type) {
        return localInfo.getString(SUPER_NATIVE_SAVE_OFFER_CLICK + type,
                "");
    }

    public static void setSuperNativeStatus(int type , String status) {
        editor.putString(SUPER_NATIVE_STATUS+ type, status).commit();
    }

    /**
     * Empty string when no status has been stored for the type.
     */
    public static String getSuperNativeStatus(int type) {
        return localInfo.getString(SUPER_NATIVE_STATUS + type, "");
    }
}
