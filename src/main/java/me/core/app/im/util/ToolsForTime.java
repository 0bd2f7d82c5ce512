package me.core.app.im.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * Formats and compares times: dates, clock times and durations shown in lists, chats and calls.
 */
public class ToolsForTime {
    private static final long DAY = 24L * 3600 * 1000;

    private static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, getCurrentLocale()).format(new Date(time));
    }

    private static boolean is24Hour() {
        return DTApplication.getInstance() == null || DateFormat.is24HourFormat(DTApplication.getInstance());
    }

    private static String clock(long time) {
        return fmt(is24Hour() ? "HH:mm" : "h:mm a", time);
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date LongToDate(long time) {
        return new Date(time);
    }

    // ---- text of a time ----

    public static String getTimeAsString(long time) {
        return fmt("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getTimeAsStringYMD(long time) {
        return fmt("yyyy-MM-dd", time);
    }

    public static String getTimeAsStringHM(long time) {
        return fmt("HH:mm", time);
    }

    public static String getTimeAsStringHMS(long time) {
        return fmt("HH:mm:ss", time);
    }

    /** Now as "yyyyMMddHHmmss". */
    public static String getCurrentTimeAsString() {
        return fmt("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /** Today as the number yyyyMMdd, such as 20240131. */
    public static long getCurrentYMD() {
        return Long.parseLong(fmt("yyyyMMdd", System.currentTimeMillis()));
    }

    public static boolean isCurrentDay(long ymd) {
        return ymd == getCurrentYMD();
    }

    public static String formatDate(long time, String pattern) {
        return fmt(pattern, time);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss"; 0 when it cannot. */
    public static long formatDateToMillisecond(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The device's date format, such as "1/31/2024". */
    public static String getSystemDate(Date date) {
        return DateFormat.getDateFormat(DTApplication.getInstance()).format(date);
    }

    public static String getSystemLongTime(long time) {
        return DateFormat.getLongDateFormat(DTApplication.getInstance()).format(new Date(time));
    }

    public static String GetSystemTimeForShortDate(long time) {
        return getSystemDate(new Date(time));
    }

    /** Date and clock time, the date left out for today. */
    public static String GetSystemTimeForShort(long time) {
        return isSameDay(time, System.currentTimeMillis()) ? clock(time) : getSystemDate(new Date(time)) + " " + clock(time);
    }

    public static String GetSystemTime(Date date, boolean withSeconds) {
        return getSystemDate(date) + " " + (withSeconds ? fmt(is24Hour() ? "HH:mm:ss" : "h:mm:ss a", date.getTime()) : clock(date.getTime()));
    }

    public static String GetSystemTimeForConference(Date date, boolean shortForm) {
        return shortForm ? fmt("MM/dd\nHH:mm", date.getTime()) : GetSystemTime(date, false);
    }

    /** Clock time for today, "Yesterday" for yesterday, else the date. */
    public static String GetSystemTimeForMessagesList(Date now, Date time) {
        int days = getGapCount(time.getTime(), now.getTime());
        if (days == 0) {
            return clock(time.getTime());
        }
        return days == 1 ? DTApplication.getInstance().getString(R.string.yesterday) : getSystemDate(time);
    }

    public static String timeFormatLocale(long time) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, getCurrentLocale()).format(new Date(time));
    }

    public static String getTimeWithoutYear(long time) {
        return fmt("MM-dd HH:mm", time);
    }

    public static String FormatReadTime(long time) {
        return clock(time);
    }

    public static String GetCallStartTimeToString(long time) {
        return GetSystemTimeForShort(time);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String FormatTimeToString(int seconds) {
        return DtUtil.secondsToCallTimeFormat(seconds);
    }

    public static String GetCallDurationToString(int seconds) {
        return FormatTimeToString(seconds);
    }

    /** Seconds as "m:ss". */
    public static String FormatTimeToStringForVoicemail(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Whole years since a "yyyy-MM-dd" birthday, as text; "" when it cannot be read. */
    public static String getAge(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return String.valueOf(Math.max(age, 0));
        } catch (Exception e) {
            return "";
        }
    }

    /** Offset of the device's time zone from GMT, such as "+08:00". */
    public static String getZoneOffSet() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    // ---- comparing times ----

    public static boolean isSameDay(long t1, long t2) {
        return DtUtil.areSameDay(t1, t2);
    }

    /** True when both times fall on the same day. */
    public static boolean GetDifferedDayFromDay(long t1, long t2) {
        return isSameDay(t1, t2);
    }

    /** True when both times fall on the same day within three minutes of each other. */
    public static boolean GetDifferedDayFromDayForMinute(long t1, long t2) {
        return isSameDay(t1, t2) && Math.abs(t2 - t1) < 3 * 60 * 1000;
    }

    /** Calendar days from t1 to t2. */
    public static int getGapCount(long t1, long t2) {
        return Math.abs(DtUtil.daysBetween(t1, t2));
    }

    public static int differentDaysByMillisecond(long t1, long t2) {
        return getGapCount(t1, t2);
    }

    public static boolean isSevenDayLong(long t1, long t2) {
        return Math.abs(t2 - t1) >= 7 * DAY;
    }

    /** Days between two getCurrentTimeAsString texts. */
    public static int daysOfTwo(String from, String to) throws java.text.ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return getGapCount(f.parse(from.substring(0, 8)).getTime(), f.parse(to.substring(0, 8)).getTime());
    }

    public static int changeSecondTimeToHour(long seconds) {
        return (int) (seconds / 3600);
    }

    /** When the next daily reminder fires: this time tomorrow. */
    public static long getTimeValue() {
        return System.currentTimeMillis() + DAY;
    }
}
