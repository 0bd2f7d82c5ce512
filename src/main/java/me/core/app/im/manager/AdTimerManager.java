/*
 * Runs one ad wait timeout at a time through a single shared instance. Starting a timer first
 * stops the previous one, and the callback runs when the timer fires unless stopAdWaitTimer runs
 * first.
 */
package me.core.app.im.manager;

import android.app.Activity;

import me.core.app.im.activity.DTActivity;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class AdTimerManager {

    /**
     * stopAdWaitTimer sets this to null. A timer that has already fired stays here until the next
     * start or stop.
     */
    public DTTimer timer;

    public static AdTimerManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The nested holder creates the instance on first use, and JVM class initialization guarantees
     * a single instance without locks.
     */
    public static abstract class InstanceHolder {
        public static final AdTimerManager instance = new AdTimerManager();

        public static AdTimerManager getInstance() { return instance; }
    }

    public void startAdWaitTimer(Activity activity, final int timeout, final DTActivity.TimeoutCallback callback) {
        TZLog.d("AdTimerManager", "startAdWaitTimer...");
        stopAdWaitTimer();
        // A finishing activity gets no new timer, but the earlier timer has still been stopped.
        if (!activity.isFinishing()) {
            timer = new DTTimer(timeout, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    if (callback != null) callback.onTimeout();
                }
            });
            timer.start();
        }
    }

    public void stopAdWaitTimer() {
        TZLog.d("AdTimerManager", "stopAdWaitTimer...");
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

}
