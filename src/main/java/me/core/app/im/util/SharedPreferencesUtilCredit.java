package me.core.app.im.util;

import android.content.Context;

import me.core.app.im.manager.DTApplication;

/**
 * The kind of credit offer the user last chose.
 */
public class SharedPreferencesUtilCredit {

    public static int getCreditType() {
        return DTApplication.getInstance().getSharedPreferences("credit", Context.MODE_PRIVATE).getInt("credit_type", 0);
    }

    public static void setCreditType(int type) {
        DTApplication.getInstance().getSharedPreferences("credit", Context.MODE_PRIVATE).edit().putInt("credit_type", type).apply();
    }
}
