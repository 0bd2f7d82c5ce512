package me.core.app.im.util;

import app.stats.GaTracker;
import me.syvovik.app.im.util.DTTimer;

/**
 * Reports that the user stayed on a screen for a number of seconds.
 */
public class GaTimerUtils {
    private DTTimer timer;

    public void StartTimer(final int seconds) {
        CancelTimer();
        timer = new DTTimer(seconds * 1000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer t) {
                GaTracker.getInstance().sendEvent("screen_stay", "stay_" + seconds + "s", null, 0);
            }
        });
        timer.start();
    }

    public void CancelTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
}
