package me.core.app.im.util;

import android.content.SharedPreferences;

/** The "never ask again" choice of the split-SMS cost warning. */
public class SharedPreferencesUtilSMS {
    private static final String NEVER_ASK_AGAIN = "sms_split_never_ask_again";

    private static SharedPreferences prefs() {
        return SPUtils.getSharedPreferences(SharedPreferenceUtilSMSTips.SHAREPREFERENCE_NAME);
    }

    public static boolean getNeverAskAgain() {
        return prefs().getBoolean(NEVER_ASK_AGAIN, false);
    }

    public static void saveNeverAskAgain(boolean neverAskAgain) {
        prefs().edit().putBoolean(NEVER_ASK_AGAIN, neverAskAgain).apply();
    }
}
