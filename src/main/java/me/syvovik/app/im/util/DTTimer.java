package me.syvovik.app.im.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A timer on the main thread: interval milliseconds after start it calls its listener, once or,
 * when repeating, every interval until stopped.
 */
public class DTTimer {
    public interface TimerListener {
        void onTimer(DTTimer timer);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final long interval;
    private final boolean repeat;
    private final TimerListener listener;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (repeat) {
                HANDLER.postDelayed(this, interval);
            } else {
                running = false;
            }
            if (listener != null) {
                listener.onTimer(DTTimer.this);
            }
        }
    };

    public DTTimer(long interval, boolean repeat, TimerListener listener) {
        this.interval = interval;
        this.repeat = repeat;
        this.listener = listener;
    }

    /** Starts, or starts again from now. */
    public void start() {
        HANDLER.removeCallbacks(tick);
        running = true;
        startTime = SystemClock.elapsedRealtime();
        HANDLER.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        HANDLER.removeCallbacks(tick);
    }

    public void startTimer() {
        start();
    }

    public void stopTimer() {
        stop();
    }

    public void cancel() {
        stop();
    }

    public long getInterval() {
        return interval;
    }

    /** Milliseconds since the last start. */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
