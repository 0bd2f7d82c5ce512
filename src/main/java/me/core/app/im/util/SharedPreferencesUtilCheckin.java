package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Check-in level state and which level dialogs were shown.
 */
public class SharedPreferencesUtilCheckin {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("checkin_level", Context.MODE_PRIVATE);
    }

    public static int getCurrentLevel() { return sp().getInt("current_level", 0); }
    public static void saveCurrentLevel(int level) { sp().edit().putInt("current_level", level).apply(); }
    public static void saveChangeType(int type) { sp().edit().putInt("change_type", type).apply(); }
    public static void saveIsFirst(boolean b) { sp().edit().putBoolean("is_first", b).apply(); }
    public static void saveIsPop(boolean b) { sp().edit().putBoolean("is_pop", b).apply(); }
    public static boolean getIsTwo() { return sp().getBoolean("is_two", false); }
    public static void saveIsTwo(boolean b) { sp().edit().putBoolean("is_two", b).apply(); }
    public static void saveTodayHasClickFindTabFreeCredits() { sp().edit().putLong("find_tab_free_credits_click", System.currentTimeMillis()).apply(); }
}
