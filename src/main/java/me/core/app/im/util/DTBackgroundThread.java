package me.core.app.im.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread that runs posted work in order. getInstance() is the app's shared one, started
 * on first use; others start themselves on their first post.
 */
public class DTBackgroundThread extends HandlerThread {
    private static DTBackgroundThread instance;
    private Handler handler;

    public DTBackgroundThread(String name) {
        super(name);
    }

    public static synchronized DTBackgroundThread getInstance() {
        if (instance == null) {
            instance = new DTBackgroundThread("DTBackgroundThread");
            instance.start();
        }
        return instance;
    }

    private synchronized Handler handler() {
        if (getState() == State.NEW) {
            start();
        }
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public void post(Runnable r) {
        handler().post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler().postDelayed(r, delayMillis);
    }
}
