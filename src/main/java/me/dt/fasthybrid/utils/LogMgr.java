package me.dt.fasthybrid.utils;

import android.util.Log;

/**
 * Log of the hybrid library, written through the app's LogInterface once set, else android.util.Log.
 */
public class LogMgr {
    private static final LogMgr INSTANCE = new LogMgr();

    public interface LogInterface {
        int d(String tag, String msg);

        int e(String tag, String msg);

        int i(String tag, String msg);
    }

    private LogInterface logInterface;

    public static LogMgr getInstance() {
        return INSTANCE;
    }

    public void setLogInterface(LogInterface logInterface) {
        this.logInterface = logInterface;
    }

    public int d(String tag, String msg) {
        return logInterface != null ? logInterface.d(tag, msg) : Log.d(tag, msg);
    }

    public int e(String tag, String msg) {
        return logInterface != null ? logInterface.e(tag, msg) : Log.e(tag, msg);
    }

    public int i(String tag, String msg) {
        return logInterface != null ? logInterface.i(tag, msg) : Log.i(tag, msg);
    }
}
