/*
 * Keeps one process-wide retry counter and an optional DTTimer in an eagerly created holder
 * singleton; cancelTimer stops the timer if one is set and then always nulls the field.
 */
package ad.video;

import me.syvovik.app.im.util.DTTimer;

public class PendingTimer {

    public int retryCount =0;

    public static PendingTimer getInstance() {
        return PendingTimer.PendingTimerHolder.getInstance();
    }
    public DTTimer timer=null;

    public void cancelTimer() {
            if (timer != null) {
                timer.stop();
            }
            timer = null;
    }


    public static abstract class PendingTimerHolder {
        public static PendingTimer INSTANCE = new PendingTimer();

        public static PendingTimer getInstance() {
            return INSTANCE;
        }
    }
}
