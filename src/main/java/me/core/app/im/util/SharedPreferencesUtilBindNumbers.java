package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * The phone numbers last bound to the account, to tell when they change.
 */
public class SharedPreferencesUtilBindNumbers {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("bind_numbers", Context.MODE_PRIVATE);
    }

    private static String pair(String first, String second) {
        return (first == null ? "" : first) + "|" + (second == null ? "" : second);
    }

    public static boolean bindNumberIsChanged(String first, String second) {
        return !pair(first, second).equals(sp().getString("numbers", pair(null, null)));
    }

    /** Saves the pair and clears what was learned about the previous one. */
    public static void saveBindNumbers(String first, String second) {
        if (bindNumberIsChanged(first, second)) {
            sp().edit().putString("numbers", pair(first, second)).remove("fraud").apply();
        }
    }

    /** What was learned about the bound pair, "" when nothing; empty for another pair. */
    public static String getBindNumbersFraudInfo(String first, String second) {
        return bindNumberIsChanged(first, second) ? "" : sp().getString("fraud", "");
    }
}
