package me.dt.libok.test.log;

import android.util.Log;

/**
 * Debug log of the network library; on unless switched off.
 */
public class LLog {
    private static boolean ENABLE = true;

    public static void setENABLE(boolean enable) {
        ENABLE = enable;
    }

    public static void d(String tag, String msg) {
        if (ENABLE) {
            Log.d(tag, msg);
        }
    }
}
