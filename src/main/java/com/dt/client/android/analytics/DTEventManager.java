package com.dt.client.android.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Writes every analytics event to the log ("DTEvent"), with the app, country, device and user it
 * comes from. The Builder's settings apply as each is set; start() logs them. The
 * push URL, batch size and interval are kept with the settings: events are not sent anywhere.
 */
public class DTEventManager {
    private static final String TAG = "DTEvent";
    private static String appName;
    private static String countryCode;
    private static String deviceId;
    private static long userId;
    private static boolean debug;
    private static String pushUrl;
    private static int pushLimitNum;
    private static int pushTime;

    static void log(String category, String action, String label, Number value, Map<String, ?> params) {
        Log.i(TAG, "app=" + appName + " cc=" + countryCode + " device=" + deviceId + " user=" + userId
                + " category=" + category + " action=" + action + " label=" + label + " value=" + value
                + (params == null ? "" : " params=" + params));
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setPushUrl(String url) {
            pushUrl = url;
            return this;
        }

        public Builder setAppName(String name) {
            appName = name;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            debug = isDebug;
            return this;
        }

        public Builder setCountryCode(String code) {
            countryCode = code;
            return this;
        }

        public Builder setDeviceId(String id) {
            deviceId = id;
            return this;
        }

        public Builder setUserId(long id) {
            userId = id;
            return this;
        }

        public Builder setPushLimitNum(int num) {
            pushLimitNum = num;
            return this;
        }

        public Builder setPushTime(int time) {
            pushTime = time;
            return this;
        }

        public void start() {
            Log.i(TAG, "started app=" + appName + " debug=" + debug + " pushUrl=" + pushUrl + " pushLimitNum=" + pushLimitNum + " pushTime=" + pushTime);
        }
    }
}
