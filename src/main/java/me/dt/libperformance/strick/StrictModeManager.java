package me.dt.libperformance.strick;

import android.os.StrictMode;

/**
 * Switches on StrictMode checks one kind at a time; every violation is logged.
 */
public class StrictModeManager {
    private static final StrictModeManager INSTANCE = new StrictModeManager();
    private final StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder().penaltyLog();

    public static StrictModeManager getInstance() {
        return INSTANCE;
    }

    public void monitorActivityLeaks() {
        StrictMode.setVmPolicy(vmPolicy.detectActivityLeaks().build());
    }

    public void monitorSqlLite() {
        StrictMode.setVmPolicy(vmPolicy.detectLeakedSqlLiteObjects().detectLeakedClosableObjects().build());
    }

    public void monitorAllThreadPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }
}
