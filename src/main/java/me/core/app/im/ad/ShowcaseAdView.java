/*
 * Base for timed showcase ad views: a DTTimer with this view as its listener fires onTimer every
 * showSeconds. startTimer creates the timer lazily and stopTimer stops it; timerRunning records
 * which of the two ran last, so setShowSeconds knows whether to restart a replaced timer.
 */
package me.core.app.im.ad;

import android.view.View;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public abstract class ShowcaseAdView implements DTTimer.TimerListener {
    public static final String TAG = "ShowcaseAdView";

    public DTTimer timer;
    public long showSeconds;
    public int adType;
    public int placement;

    public boolean timerRunning = false;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setPlacement(int placement) { this.placement = placement; }

    public int getPlacement() { return placement; }

    public abstract View getView();

    public abstract boolean hasNext();

    public abstract boolean showNext();

    public void refreshView() {
    }

    public void onHidden() {

    }

    /**
     * A timer is replaced only when one already exists and seconds is positive; if none exists
     * yet, the new value takes effect at the next startTimer.
     */
    public void setShowSeconds(long seconds) {
        showSeconds = seconds;
        TZLog.i(TAG, "setShowSecondes this.showSecondes = " + showSeconds + " ; placement = " + placement);
        if (seconds > 0 && timer != null) {
            timer.stop();
            timer = new DTTimer(seconds, true, this);
            if (timerRunning) {
                timer.stop();
                timer.start();
            }
        }
    }

    /**
     * Does nothing while showSeconds is zero or negative; stopping before starting restarts a
     * running timer.
     */
    public void startTimer() {
        if (showSeconds > 0) {
            if (timer == null) {
                timer = new DTTimer(showSeconds, true, this);
            }
            timer.stop();
            timer.start();
            timerRunning = true;
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
        timerRunning = false;
    }
}
