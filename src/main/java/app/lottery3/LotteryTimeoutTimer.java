package app.lottery3;

import me.syvovik.app.im.util.DTTimer;

/** Gives the lottery data 30 seconds to arrive; the listener hears when that time is up. */
public class LotteryTimeoutTimer {
    private static final long TIMEOUT = 30 * 1000L;
    private DTTimer timer;

    public void startTimer(DTTimer.TimerListener listener) {
        cancel();
        timer = new DTTimer(TIMEOUT, false, listener);
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
}
