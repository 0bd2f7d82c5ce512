package me.core.app.im.util;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import me.syvovik.app.im.log.TZLog;

/**
 * Keeps screens from waiting on preference writes: before the main thread handles an activity
 * or service stop, the preference writes queued for it are dropped from the wait list (they are
 * still written in the background).
 */
public class ActivityThreadHelper {
    private static final String TAG = "ActivityThreadHelper";

    public static void tryHackActivityThreadH() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method current = at.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field hField = at.getDeclaredField("mH");
            hField.setAccessible(true);
            final Handler h = (Handler) hField.get(thread);
            Field cbField = Handler.class.getDeclaredField("mCallback");
            cbField.setAccessible(true);
            final Handler.Callback old = (Handler.Callback) cbField.get(h);
            cbField.set(h, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    clearWaitQueue();
                    return old != null && old.handleMessage(msg);
                }
            });
        } catch (Throwable e) {
            TZLog.i(TAG, "tryHackActivityThreadH not applied: " + e);
        }
    }

    private static void clearWaitQueue() {
        try {
            Class<?> qw = Class.forName("android.app.QueuedWork");
            Field f = qw.getDeclaredField("sFinishers");
            f.setAccessible(true);
            Object finishers = f.get(null);
            if (finishers instanceof Collection) {
                synchronized (qw) {
                    ((Collection<?>) finishers).clear();
                }
            }
        } catch (Throwable e) {
            TZLog.i(TAG, "clearWaitQueue " + e);
        }
    }
}
