package me.core.app.im.util;

import android.content.Context;

import me.core.app.im.manager.DTApplication;

/**
 * The last server host the server told the app to use.
 */
public class SharedPreferencesUtilXip {

    public static String getSaveXip() {
        return DTApplication.getInstance().getSharedPreferences("xip", Context.MODE_PRIVATE).getString("xip", "");
    }

    public static void saveXip(String host) {
        DTApplication.getInstance().getSharedPreferences("xip", Context.MODE_PRIVATE).edit().putString("xip", host).apply();
    }
}
