package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across account changes and data clears: first run, first connection, favorites
 * version, a sequence counter and the last heartbeat.
 */
public class SharedPreferencesUtilNeverClear {
    private static SharedPreferencesUtilNeverClear instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtilNeverClear(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("never_clear", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtilNeverClear getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtilNeverClear(context);
        }
        return instance;
    }

    public boolean isFristRun() { return sp.getBoolean("first_run", true); }
    public void saveIsFirtRun(boolean b) { sp.edit().putBoolean("first_run", b).apply(); }
    public boolean isFirstConnectToServer() { return sp.getBoolean("first_connect", true); }
    public void saveIsFirstConnectToServer(boolean b) { sp.edit().putBoolean("first_connect", b).apply(); }
    public boolean isShortcutCreated() { return sp.getBoolean("shortcut_created", false); }
    public void saveShortcutCreated(boolean b) { sp.edit().putBoolean("shortcut_created", b).apply(); }
    public boolean isHadPrivatePhoneNumber() { return sp.getBoolean("had_private_number", false); }
    public boolean hasForceClearPingDir() { return sp.getBoolean("force_clear_ping_dir", false); }
    public void setForceClearPingDir(boolean b) { sp.edit().putBoolean("force_clear_ping_dir", b).apply(); }
    public int getFavoritesVersion() { return sp.getInt("favorites_version", 0); }
    public void saveFavoritesVersion(int v) { sp.edit().putInt("favorites_version", v).apply(); }
    public void saveAppHeartBeatTime() { sp.edit().putLong("heartbeat_time", System.currentTimeMillis()).apply(); }

    /** A number that grows by one on each call, also across restarts. */
    public synchronized long nextSequenceId() {
        long id = sp.getLong("sequence_id", 0) + 1;
        sp.edit().putLong("sequence_id", id).apply();
        return id;
    }
}
