package me.core.app.im.phonenumberadbuy.numberpackage.campaign.helper;

import android.os.Handler;
import android.os.Looper;

import me.core.app.im.util.SPUtils;

/**
 * The countdown of the free-number limited-time offer: 24 hours from when it is first shown (the
 * end time is kept in preferences). While a listener is set it hears every second's remaining
 * time and the end.
 */
public class LimitedTimeCountDownHelper {
    public static final LimitedTimeCountDownHelper INSTANCE = new LimitedTimeCountDownHelper();
    private static final long DURATION_MS = 24 * 60 * 60 * 1000L;
    private static final String FILE = "LimitedTimeCountDown";
    private static final String KEY_END_TIME = "end_time";

    public interface Listener {
        void onTick(long remainingMillis);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = getEndTime() - System.currentTimeMillis();
            Listener l = listener;
            if (left <= 0) {
                listener = null;
                if (l != null) {
                    l.onFinish();
                }
                return;
            }
            if (l != null) {
                l.onTick(left);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private long getEndTime() {
        return SPUtils.getLong(FILE, KEY_END_TIME, 0L);
    }

    /** Starts the countdown if it never ran, and reports it to the listener. */
    public void start(Listener listener) {
        if (getEndTime() == 0) {
            SPUtils.put(FILE, KEY_END_TIME, System.currentTimeMillis() + DURATION_MS);
        }
        this.listener = listener;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public boolean isCountDownTimerFinish() {
        long end = getEndTime();
        return end != 0 && System.currentTimeMillis() >= end;
    }

    /** Stops reporting; the offer's end time stays. */
    public void cancel() {
        handler.removeCallbacks(tick);
        listener = null;
    }
}
