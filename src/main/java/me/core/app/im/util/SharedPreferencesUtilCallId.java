package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Times and ids of the activation by call and by text.
 */
public class SharedPreferencesUtilCallId {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("call_id", Context.MODE_PRIVATE);
    }

    private static void putLong(String key, long v) {
        sp().edit().putLong(key, v).apply();
    }

    public static String getCallIdFirst() { return sp().getString("call_id_first", ""); }
    public static void saveCallIdFirst(String id) { sp().edit().putString("call_id_first", id).apply(); }
    public static boolean isFirstMaskCall() { return sp().getBoolean("first_mask_call", true); }
    public static void SaveIsFirstMaskCall(boolean b) { sp().edit().putBoolean("first_mask_call", b).apply(); }
    public static void saveCallRequestTime(long t) { putLong("call_request_time", t); }
    public static long getSmsRequestTime() { return sp().getLong("sms_request_time", 0); }
    public static void saveSmsRequestTime(long t) { putLong("sms_request_time", t); }
    public static void saveSmsObserverBeginTime(long t) { putLong("sms_observer_begin_time", t); }
    public static long getUploadRecordsBeginTime() { return sp().getLong("upload_records_begin", 0); }
    public static void saveUploadRecordsBeginTime(long t) { putLong("upload_records_begin", t); }
    public static long getUploadRecordsEndTime() { return sp().getLong("upload_records_end", 0); }
    public static void saveUploadRecordsEndTime(long t) { putLong("upload_records_end", t); }
}
