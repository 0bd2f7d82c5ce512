package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the phone last started, for the voice quality reports.
 */
public class SharedPreferencesUtilVoiceQuality {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("voice_quality", Context.MODE_PRIVATE);
    }

    public static void setRebootTime() {
        sp.edit().putLong("reboot_time", System.currentTimeMillis()).apply();
    }
}
