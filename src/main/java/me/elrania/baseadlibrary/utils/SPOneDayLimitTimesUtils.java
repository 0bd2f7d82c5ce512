/*
 * Keeps per-key counters in SharedPreferences for ad limits. Three daily families each store a
 * "_times" int beside a "_millisec" stamp of the last write. A read returns the stored number only
 * when that stamp falls on today's local date, so counts reset at midnight without any cleanup. A
 * fourth family grows by one per calendar day and never resets. Video plays are kept per provider
 * type as a serialized list of timestamps through SPUtils, trimmed to a sliding window of hours on
 * each read and write.
 */
package me.elrania.baseadlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.util.SPUtils;

public class SPOneDayLimitTimesUtils {

    public static final String TAG = "SPOneDayLimitTimesUtils";

    /**
     * 当天已经发生了的次数
     */
    private static final String SP_AD_ONE_DAY_LIMIT_TIMES_FILE = "ad_one_day_limit_times_file";
    /**
     * 当天的一个value值
     */
    private static final String SP_AD_ONE_DAY_VALUE_FILE = "ad_one_day_value_file";
    /**
     * 每天加一的记录
     */
    private static final String SP_ONE_DAY_PLUS_ONE_FILE = "one_day_plus_one_file";

    /**
     * 记录视频广告的播放数据，用以计算在一段时间内的播放次数
     */
    private static final String SP_VIDEO_AD_PLAY_TIMES_FILE = "video_ad_play_times_file";
    /**
     * Entry-name suffix; the provider type number is prepended, so type 2 gives
     * "2video_ad_play_times_data".
     */
    private static final String SP_VIDEO_AD_PLAY_TIMES_DATA = "video_ad_play_times_data";


    /**
     * The file name has the record key appended, so each key gets its own file. With no prior
     * write the stamp defaults to 0, which formats to the epoch date rather than today, so the
     * result is 0.
     */
    public static int getAlreadyRecordTimesByRecordKey(Context context, String adRecordKey) {
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_LIMIT_TIMES_FILE + adRecordKey, Context.MODE_PRIVATE);
        long lastShowTimes = sp.getLong(adRecordKey + "_millisec", 0);
        int alreadyShowTimes = 0;
        if (isToday(lastShowTimes)) {
            alreadyShowTimes = sp.getInt(adRecordKey + "_times", 0);
        }

        return alreadyShowTimes;
    }


    /**
     * Reads the count the same way, then writes count plus one with the current time. A stored 5
     * with yesterday's stamp therefore becomes 1, not 6.
     */
    public static void saveRecordTimesByAdRecordKey(Context context, String adRecordKey) {
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_LIMIT_TIMES_FILE + adRecordKey, Context.MODE_PRIVATE);
        long lastShowTimes = sp.getLong(adRecordKey + "_millisec", 0);
        int alreadyShowTimes = 0;
        if (isToday(lastShowTimes)) {
            alreadyShowTimes = sp.getInt(adRecordKey + "_times", 0);
        }

        sp.edit()
                .putInt(adRecordKey + "_times", alreadyShowTimes + 1)
                .putLong(adRecordKey + "_millisec", System.currentTimeMillis())
                .apply();
    }


    /**
     * 通过TAG判断一天的记录
     */
    public static int getAlreadyRecordTimesByRecordTAG(Context context, String advertisersAdTypeTAG) {
        // Unlike the key variants, all tags share one file and are kept apart only by the tag
        // prefix on each entry name.
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_LIMIT_TIMES_FILE, Context.MODE_PRIVATE);
        long lastUpdateTimes = sp.getLong(advertisersAdTypeTAG + "_millisec", 0);
        int alreadyShowTimes = 0;
        if (isToday(lastUpdateTimes)) {
            alreadyShowTimes = sp.getInt(advertisersAdTypeTAG + "_times", 0);
        }

        return alreadyShowTimes;
    }

    /**
     * 通过TAG判断一天的记录
     */
    public static void saveRecordTimesByAdRecordTAG(Context context, String advertisersAdTypeTAG) {
        // Uses the same reset rule as the read, so the first write on a new day stores 1.
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_LIMIT_TIMES_FILE, Context.MODE_PRIVATE);
        long lastUpdateTimes = sp.getLong(advertisersAdTypeTAG + "_millisec", 0);
        int alreadyShowTimes = 0;
        if (isToday(lastUpdateTimes)) {
           alreadyShowTimes = sp.getInt(advertisersAdTypeTAG + "_times", 0);
        }

        sp.edit()
                .putInt(advertisersAdTypeTAG + "_times", alreadyShowTimes + 1)
                .putLong(advertisersAdTypeTAG + "_millisec", System.currentTimeMillis())
                .apply();
    }

    /**
     * 通过TAG判断一天的记录，记录的是一个值
     */
    public static int getValueByRecordTAG(Context context, String advertisersAdTypeTAG) {
        // Kept in a separate file from the tag counters, so the same tag can hold both a count and
        // a value without clashing.
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_VALUE_FILE, Context.MODE_PRIVATE);
        long lastUpdateTimes = sp.getLong(advertisersAdTypeTAG + "_millisec", 0);
        int alreadyValue = 0;
        if (isToday(lastUpdateTimes)) {
            alreadyValue = sp.getInt(advertisersAdTypeTAG + "_times", 0);
        }

        return alreadyValue;
    }

    /**
     * 通过TAG判断一天的记录,增加
     */
    public static void saveValueByRecordTAG(Context context, String advertisersAdTypeTAG, int value) {
        // Adds value instead of 1. Today's 30 plus 20 stores 50, while a stamp from an earlier day
        // stores just 20. No bound is placed on value or on the sum.
        SharedPreferences sp = context.getSharedPreferences(SP_AD_ONE_DAY_VALUE_FILE, Context.MODE_PRIVATE);
        long lastUpdateTimes = sp.getLong(advertisersAdTypeTAG + "_millisec", 0);
        int alreadyValue = 0;
        if (isToday(lastUpdateTimes)) {
            alreadyValue = sp.getInt(advertisersAdTypeTAG + "_times", 0);
        }

        sp.edit()
                .putInt(advertisersAdTypeTAG + "_times", alreadyValue + value)
                .putLong(advertisersAdTypeTAG + "_millisec", System.currentTimeMillis())
                .apply();
    }


    /**
     * 返回记录的次数，不区分是否当天
     */
    public static int getValueForOneDayPlusOne(Context context, String adRecordKey) {

        // Has no date check, so the result is the number of distinct days on which
        // saveValueForOneDayPlusOne ran.
        SharedPreferences sp = context.getSharedPreferences(SP_ONE_DAY_PLUS_ONE_FILE + adRecordKey, Context.MODE_PRIVATE);
        int alreadyShowTimes = sp.getInt(adRecordKey + "_times", 0);

        return alreadyShowTimes;
    }

    /**
     * 每天第一次记录时次数加一，当天再次记录时次数不变
     */
    public static void saveValueForOneDayPlusOne(Context context, String adRecordKey) {
        // The counter grows only when the previous stamp is from another day, but the stamp is
        // refreshed on every call. A first-ever call (stamp 0) stores 1, and further calls that
        // day leave it at 1.
        SharedPreferences sp = context.getSharedPreferences(SP_ONE_DAY_PLUS_ONE_FILE + adRecordKey, Context.MODE_PRIVATE);
        long lastShowTimes = sp.getLong(adRecordKey + "_millisec", 0);
        int alreadyShowTimes = sp.getInt(adRecordKey + "_times", 0);
        if (!isToday(lastShowTimes)) {
            alreadyShowTimes += 1;
        }

        sp.edit()
                .putInt(adRecordKey + "_times", alreadyShowTimes)
                .putLong(adRecordKey + "_millisec", System.currentTimeMillis())
                .apply();
    }


    /**
     * Counts plays inside the last hourLimitPlayTimes hours. The trimmed list is not written back
     * here; only saveVideoPlayTimesAdProviderType saves it.
     */
    public static int getVideoADAlreadyPlayTimesByAdProviderType(Context context, int adProviderType, int hourLimitPlayTimes) {

        VideoPlaySaveInfo info = (VideoPlaySaveInfo) SPUtils.getObject(SP_VIDEO_AD_PLAY_TIMES_FILE, adProviderType + SP_VIDEO_AD_PLAY_TIMES_DATA, context);
        if (info != null) {
            // 清除超出时间范围的播放数据
            Iterator<Long> iterator = info.playTimeList.iterator();
            while (iterator.hasNext()) {
                Long playTime = iterator.next();
                // The window is int arithmetic in milliseconds: 24 hours gives 86,400,000. It
                // stays in range up to 596 hours (2,145,600,000) and overflows at 597.
                if (System.currentTimeMillis() - playTime > hourLimitPlayTimes * 60 * 60 * 1000) {
                    iterator.remove();
                }
            }
            return info.playTimeList.size();
        }
        return 0;
    }

    /**
     * Loads the list or creates an empty one, drops entries older than the window, appends now and
     * saves the whole object under the same key. The reader trims with its own hours argument, so
     * the count it reports depends on the window passed there.
     */
    public static void saveVideoPlayTimesAdProviderType(Context context, int adProviderType, int hourLimitPlayTimes) {

        VideoPlaySaveInfo info = (VideoPlaySaveInfo) SPUtils.getObject(SP_VIDEO_AD_PLAY_TIMES_FILE, adProviderType + SP_VIDEO_AD_PLAY_TIMES_DATA, context);
        if (info == null) {
            info = new VideoPlaySaveInfo();
        } else {
            // 清除超出时间范围的播放数据
            Iterator<Long> iterator = info.playTimeList.iterator();
            while (iterator.hasNext()) {
                Long playTime = iterator.next();
                if (System.currentTimeMillis() - playTime > hourLimitPlayTimes * 60 * 60 * 1000) {
                    iterator.remove();
                }
            }
        }
        info.playTimeList.add(System.currentTimeMillis());

        SPUtils.saveObject(SP_VIDEO_AD_PLAY_TIMES_FILE, adProviderType + SP_VIDEO_AD_PLAY_TIMES_DATA, context, info);
    }

    /**
     * Compares yyyy-MM-dd strings built in the default time zone, so "today" follows the device's
     * local calendar.
     */
    private static boolean isToday(long lastUpdateTimes) {
        String lastDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastUpdateTimes));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return lastDate.equals(today);
    }


    /**
     * Serializable holder for the play times; the fixed serialVersionUID lets objects stored
     * earlier deserialize while the fields stay compatible.
     */
    public static class VideoPlaySaveInfo implements Serializable {
        private static final long serialVersionUID = 6208777692136933288L;
        public List<Long> playTimeList = new ArrayList<>();

        private VideoPlaySaveInfo() {
        }
    }
}
