package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * Day counts and periods.
 */
public class TimeUtil {
    private static final long DAY = 24L * 3600 * 1000;

    /** " day" or " days" to follow a count. */
    public static String getDay(int days) {
        return " " + DTApplication.getInstance().getString(days == 1 ? R.string.day : R.string.days);
    }

    /** A count of days with its unit, such as "3 days". */
    public static String getDayInfo(int days) {
        return days + getDay(days);
    }

    public static boolean isToday(long time) {
        return DtUtil.areSameDay(time, System.currentTimeMillis());
    }

    public static int getPassedDays(long since) {
        return since <= 0 ? 0 : DtUtil.daysBetween(since, System.currentTimeMillis());
    }

    /** The time days days before time. */
    public static long getTimeSecondsBeforeDays(long time, int days) {
        return time - days * DAY;
    }

    /** True while t2 is less than interval milliseconds after t1. */
    public static boolean isInMillsIntervalTime(long t1, long t2, int interval) {
        return Math.abs(t2 - t1) < interval;
    }

    /** True once at least cycleDays days have passed from last to now. */
    public static boolean isSatisfyCycleTime(long last, long now, int cycleDays) {
        return now - last >= cycleDays * DAY;
    }
}
