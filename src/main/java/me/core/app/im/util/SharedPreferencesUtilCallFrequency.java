package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UserInfoManager;

/**
 * Throttles server requests: balance, credits and numbers are asked again only after an interval,
 * and the invite links are kept a day.
 */
public class SharedPreferencesUtilCallFrequency {
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;
    private static final long INVITE_INTERVAL = 24 * 3600 * 1000L;

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("call_frequency", Context.MODE_PRIVATE);
    }

    private static boolean due(String key, long interval) {
        return System.currentTimeMillis() - sp().getLong(key, 0) >= interval;
    }

    private static void now(String key) {
        sp().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static boolean getRefreshBalanceTime() { return due("refresh_balance", REFRESH_INTERVAL); }
    public static void saveRefreshBalanceTime() { now("refresh_balance"); }
    public static boolean getRefreshCreditsTime() { return due("refresh_credits", REFRESH_INTERVAL); }
    public static void saveRefreshCreditsTime() { now("refresh_credits"); }
    public static boolean getRefreshNumbersTime() { return due("refresh_numbers", REFRESH_INTERVAL); }
    public static void saveRefreshNumbersTime() { now("refresh_numbers"); }

    public static boolean isNeedGetInvite() {
        return sp().getString("invite_url", "").isEmpty() || due("invite_time", INVITE_INTERVAL);
    }

    public static void saveInviteInfo(String url, String key, String urlQQ, ArrayList<String> urlList) {
        sp().edit().putString("invite_url", url).putString("invite_key", key).putString("invite_url_qq", urlQQ)
                .putString("invite_url_list", new JSONArray(urlList == null ? new ArrayList<String>() : urlList).toString()).apply();
        now("invite_time");
    }

    /** Hands the saved invite links to UserInfoManager. */
    public static void setInviteInfoToCache() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(sp().getString("invite_url_list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            list.clear();
        }
        UserInfoManager.getInstance().setInviteUrl(sp().getString("invite_url", ""));
        UserInfoManager.getInstance().setInviteKey(sp().getString("invite_key", ""));
        UserInfoManager.getInstance().setInviteUrlQQ(sp().getString("invite_url_qq", ""));
        UserInfoManager.getInstance().setInviteUrlList(list);
    }
}
