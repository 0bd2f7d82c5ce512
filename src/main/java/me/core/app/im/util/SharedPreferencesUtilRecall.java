package me.core.app.im.util;

import android.content.SharedPreferences;

/** Whether the user has not yet recalled a message (the first recall shows a hint). */
public class SharedPreferencesUtilRecall {
    private static final String FIRST_USE_RECALL = "first_use_recall";

    private static SharedPreferences prefs() {
        return SPUtils.getSharedPreferences("elrania_recall");
    }

    public static boolean getIsFirstUseRecall() {
        return prefs().getBoolean(FIRST_USE_RECALL, true);
    }

    public static void setFirstUseRecallFalse() {
        prefs().edit().putBoolean(FIRST_USE_RECALL, false).apply();
    }
}
