package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Counters and shown flags of the tips about earning and using credits.
 */
public class SharedPreferencesUtilElraniaTips {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("elrania_tips", Context.MODE_PRIVATE);
    }

    public static float getConsumeCreditsCount() { return sp().getFloat("consume_credits", 0f); }
    public static void setConsumeCreditsCount(float v) { sp().edit().putFloat("consume_credits", v).apply(); }
    public static float getEarnCreditsCount() { return sp().getFloat("earn_credits", 0f); }
    public static void setEarnCreditsCount(float v) { sp().edit().putFloat("earn_credits", v).apply(); }
    public static int getFirstRequest15CreditsStatus() { return sp().getInt("first_request_15_credits", 0); }
    public static void setFirstRequest15CreditsStatus(int v) { sp().edit().putInt("first_request_15_credits", v).apply(); }
    public static int getLocalEarnElraniaTipUSED() { return sp().getInt("earn_tip_used", 0); }
    public static void setLocalEarnCreditsTipUsed(int v) { sp().edit().putInt("earn_tip_used", v).apply(); }
    public static int getLocalUseElraniaTipUSED() { return sp().getInt("use_tip_used", 0); }
    public static void setLocalUseElraniaTipUsed(int v) { sp().edit().putInt("use_tip_used", v).apply(); }
    public static boolean getFirstClickHowToUseElrania() { return sp().getBoolean("first_click_how_to_use", false); }
    public static void setFirstClickHowToUseElrania(boolean b) { sp().edit().putBoolean("first_click_how_to_use", b).apply(); }
}
