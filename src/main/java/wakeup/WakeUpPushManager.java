/*
 * Schedules the wake-up push alarms that fire UserWakeUpPushReceiver. scheduleDailyPush sets the
 * daily alarm for the next 10:00, and rescheduleDailyPush moves it to 10:00 of the following day
 * using the PendingIntent the first call stored. For brand-new users a separate one-off alarm five
 * minutes out is set and kept in firstDayPendingIntent so cancelFirstDayPush can remove it. Both
 * PendingIntents live in static fields shared across calls within the process.
 */
package wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import me.core.app.im.userwakeup.UserWakeUpPushReceiver;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

public abstract class WakeUpPushManager {

    /**
     * Set only by scheduleDailyPush; rescheduleDailyPush reuses it, so scheduleDailyPush has to
     * run first in the same process.
     */
    public static PendingIntent dailyPendingIntent = null;
    public static PendingIntent firstDayPendingIntent = null;

    public static void scheduleDailyPush(final Context context ) {

        if (context == null) {
            return;
        }
        Intent alarmIntent = new Intent(context, UserWakeUpPushReceiver.class);
        dailyPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, Android12ToolsKt.getPendingIntentFlags());

        final Calendar curDate = Calendar.getInstance();
        Date now = curDate.getTime();
        curDate.set(Calendar.HOUR_OF_DAY, 10);// trigger at 10:00, moved to the next day if that time has passed
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        // Only hour, minute and second are reset, so currentDate keeps the current millisecond.
        // Example: at 14:20 the 10:00 target has passed, so the alarm moves to 10:00 the next day;
        // at 09:30 it fires at 10:00 today.
        Date currentDate = curDate.getTime();
        if (now.after(currentDate)) {
            curDate.add(Calendar.DAY_OF_YEAR, 1);
        }
        final AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        try {
            manager.set(AlarmManager.RTC_WAKEUP,curDate.getTimeInMillis(), dailyPendingIntent);
            TZLog.i("UserWakeUpPushReceiver", "will trigger at: " + curDate.getTime());
        } catch (Exception e) {
            TZLog.i("UserWakeUpPushReceiver", "init meet exception" + e.toString());
        }
    }

    public static void rescheduleDailyPush(final Context context ) {

        if (context == null) {
            return;
        }

        // Always targets tomorrow at 10:00 whatever the current time, e.g. a call at 08:00 skips
        // today's 10:00.
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        now.add(Calendar.DAY_OF_YEAR, 1);
        now.set(Calendar.HOUR_OF_DAY, 10);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);

        final AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        try {
            manager.set(AlarmManager.RTC_WAKEUP,now.getTimeInMillis(), dailyPendingIntent);
            TZLog.i("UserWakeUpPushReceiver", "updated, will trigger at: " + now.getTime());
        } catch (Exception e) {
            TZLog.i("UserWakeUpPushReceiver", "update meet exception" + e.toString());
        }
    }

    public static void cancelFirstDayPush(final Context context) {
        if (context == null || firstDayPendingIntent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(firstDayPendingIntent);
        // Cleared so a later cancel returns early until scheduleFirstDayPush sets a new one.
        firstDayPendingIntent = null;
    }

    public static void scheduleFirstDayPush(final Context context ) {
        // Schedules only when getGapCount between the stored first-login time and three seconds
        // before now is 0 and the first-day push is not recorded as triggered; otherwise nothing
        // happens.
        if (ToolsForTime.getGapCount(SharedPreferencesUtil.getNewUserFirstLoginTime(), System.currentTimeMillis() - 3000) == 0
                && !SharedPreferencesUtilUserWakeUp.hasFirstDayPushTriggeredBefore()) {
            Intent alarmIntent = new Intent(context, UserWakeUpPushReceiver.class);
            // This uses the same receiver as the daily intent but request code 1, so AlarmManager
            // treats the two as separate alarms.
            firstDayPendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent,Android12ToolsKt.getPendingIntentFlags());
            final Calendar curDate = Calendar.getInstance();
            curDate.add(Calendar.MINUTE, 5);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                manager.set(AlarmManager.RTC_WAKEUP, curDate.getTimeInMillis(), firstDayPendingIntent);
                TZLog.i("UserWakeUpPushManager", "will trigger at: " + curDate.getTime());
            } catch (Exception e) {
                TZLog.i("UserWakeUpPushManager", "init meet exception" + e.toString());
            }
        }
    }
}
