/*
 * Schedules and cancels a daily repeating broadcast to AutoDeleteAlarmReceiver carrying the
 * auto-delete action, through one lazily created shared instance. scheduleAutoDelete builds the
 * PendingIntent, sets the first trigger to 03:00 of the calendar day 24 hours ahead, and registers
 * it with a one-day interval. cancelAutoDelete rebuilds an equivalent PendingIntent from the same
 * receiver, action and request code 0. The system matches it to the scheduled alarm and removes it
 * even when the stored fields are empty.
 */
package alarm.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import me.core.app.im.alarm.AutoDeleteAlarmReceiver;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class AutoDeleteAlarmManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    public volatile static AutoDeleteAlarmManager instance;

    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    public AutoDeleteAlarmManager() {
    }

    public static AutoDeleteAlarmManager getInstance() {
        if (instance == null) {
            synchronized (AutoDeleteAlarmManager.class) {
                if (instance == null) {
                    instance = new AutoDeleteAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * schedule a daily alarm at 3am for auto deleting video and voice messages
     */
    public void scheduleAutoDelete(Context context) {
        long firstTime;
        Intent startServiceIntent = new Intent(context, AutoDeleteAlarmReceiver.class);
        startServiceIntent.setAction(BroadcastAction.ALARM_AUTO_DELETE_VIDEO_VOICE_EVERYDAY);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                startServiceIntent, Android12ToolsKt.getPendingIntentFlagsWithCancel());

        Calendar calendar = Calendar.getInstance();
        // Example: at 14:30 the calendar moves to 14:30 the next day, and the fields set below
        // turn that into 03:00:00 on that day, about 12.5 hours away.
        calendar.add(Calendar.HOUR, 24);//From About 24 Hours
        calendar.set(Calendar.HOUR_OF_DAY, 3);

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        firstTime = calendar.getTimeInMillis();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a trigger that falls while the device sleeps is delivered
        // when it next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        TZLog.d("AutoDeleteAlarmReceiver", "oncreat alarm");
    }

    /**
     * cancel the daily alarm, when auto deleting video and voice messages is turned off
     */
    public void cancelAutoDelete(Context context) {
        Intent intent = new Intent(context, AutoDeleteAlarmReceiver.class);
        intent.setAction(BroadcastAction.ALARM_AUTO_DELETE_VIDEO_VOICE_EVERYDAY);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0,
                intent, Android12ToolsKt.getPendingIntentFlagsWithUpdate()));
        pendingIntent = null;
    }
}
