package me.syvovik.app.im.util;

import android.os.SystemClock;

/**
 * A stopwatch: running from construction or the last start or reset until stop.
 */
public class BatchTimer {
    private long startTime = SystemClock.elapsedRealtime();
    private long stopTime = -1;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        stopTime = -1;
    }

    public void reset() {
        start();
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds measured. */
    public long elapsed() {
        return (stopTime < 0 ? SystemClock.elapsedRealtime() : stopTime) - startTime;
    }

    public long elapsedMillis() {
        return elapsed();
    }

    public long getDuration() {
        return elapsed();
    }

    public long elapsedSeconds() {
        return elapsed() / 1000;
    }

    public long getElapsed() {
        return elapsedSeconds();
    }
}
