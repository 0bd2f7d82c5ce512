/*
 * Stores event data and a campaign-to-alarm-id map in one shared-preferences file. The map is a
 * SparseIntArray serialized with Gson under a single key. Each save or delete reads the whole map,
 * changes one entry and writes it all back with apply. One alarm id is kept per campaign, and
 * deleteAlarmInfo removes it only when the fired alarm is the one stored. clearLocalInfo wipes
 * both the map and the event data.
 */
package me.core.app.im.mvp.modules.webactivity.event.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

/**
 * @desc 活动相关SharePreference
 */
public abstract class SharedPreferencesUtilForEvent {

    private static final String TAG = "SharedPreferencesUtilForEvent";

    /** 活动参数 */
    private static final String KEY_EVENT_DATA = "event_data";
    /** 本地推送参数 */
    private static final String KEY_ALARM_INFO_LIST = "alarmInfo";
    /** 存储活动信息和闹钟id的sp文件名称 */
    public static final SharedPreferences eventPrefs = SPUtils.getSharedPreferences("local_info_for_event");

    /**
     * 活动id和闹钟id关联起来缓存
     */
    public static void saveAlarmInfo(int campaignId, int alarmId) {
        // Non-positive ids are ignored, so 0, which getAlarmIdByCampaign returns for a missing
        // campaign, is never stored.
        if (campaignId <= 0 || alarmId <= 0) {
            return;
        }
        SparseIntArray array = getAlarmInfo();
        if (array == null) {
            array = new SparseIntArray();
        }
        // Replaces any earlier alarm id for the same campaign; saving (3, 7) and then (3, 9)
        // leaves only 9.
        array.put(campaignId, alarmId);
        Gson gson = new Gson();
        try {
            TZLog.d(TAG, "Alarm, SP saveAlarmInfo = " + gson.toJson(array));
            eventPrefs.edit().putString(KEY_ALARM_INFO_LIST, gson.toJson(array)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取活动id和闹钟id关联起来缓存
     */
    public static SparseIntArray getAlarmInfo() {
        String alarmInfoStr = eventPrefs.getString(KEY_ALARM_INFO_LIST, "");
        // No stored map and a map that fails to parse both give null, which the other methods
        // treat as empty.
        if (TextUtils.isEmpty(alarmInfoStr)) {
            return null;
        }
        TZLog.d(TAG, "Alarm, SP getAlarmInfo = " + alarmInfoStr);
        Gson gson = new Gson();
        Type type = new TypeToken<SparseIntArray>(){}.getType();
        try {
            SparseIntArray alarmInfo = gson.fromJson(alarmInfoStr, type);
            return alarmInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteAlarmInfo(int campaignId, int alarmId) {
        if (campaignId <= 0 || alarmId <= 0) {
            return;
        }
        SparseIntArray array = getAlarmInfo();
        if (array == null) {
            return;
        }
        // A missing campaign reads as 0. The entry is removed only while it still holds this alarm
        // id: if campaign 3 was rescheduled to alarm 9, a late alarm 7 leaves the entry in place.
        int maxAlarmId = array.get(campaignId);
        if (maxAlarmId != alarmId) {
            TZLog.d(TAG, "Alarm, SP deleteAlarmInfo not same maxAlarmId = "+maxAlarmId + " alarmId = "+alarmId);
            return;
        }
        array.delete(campaignId);
        Gson gson = new Gson();
        try {
            TZLog.d(TAG, "Alarm, SP deleteAlarmInfo = " + gson.toJson(array));
            eventPrefs.edit().putString(KEY_ALARM_INFO_LIST, gson.toJson(array)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getAlarmIdByCampaign(int campaignId) {
        SparseIntArray array = getAlarmInfo();
        if (array == null) {
            return 0;
        }
        // Returns 0 when the campaign has no entry or nothing is stored.
        return array.get(campaignId);
    }

    public static void clearLocalInfo() {
        // Clears every key in the file, including the event data.
        eventPrefs.edit().clear().apply();
    }

    /**
     * 保存活动参数
     */
    public static void saveEventData(String eventData) {
        eventPrefs.edit().putString(KEY_EVENT_DATA, eventData).apply();
    }

    /**
     * 获取活动参数
     */
    public static String getEventData() {
        return eventPrefs.getString(KEY_EVENT_DATA, "");
    }

}
