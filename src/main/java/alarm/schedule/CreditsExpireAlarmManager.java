/*
 * Keeps one daily repeating broadcast to CreditsExpireAlarmReceiver with the credit-expiry action,
 * first firing at 09:00 of the day 24 hours ahead. scheduleAlarm always calls cancelAlarm first,
 * so rescheduling replaces the alarm rather than adding one. cancelAlarm uses the stored
 * AlarmManager and PendingIntent when both are set. Otherwise it rebuilds a matching PendingIntent
 * from the application context, so an alarm with no stored references can still be cancelled.
 */
package alarm.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import me.core.app.im.alarm.CreditsExpireAlarmReceiver;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;

public class CreditsExpireAlarmManager {

    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    /**
     * Holder class whose static field is created when getInstance first reads it; JVM class
     * initialization makes that creation happen once across threads.
     */
    public abstract static class CreditsAlarmHolder {
        public static final CreditsExpireAlarmManager instance = new CreditsExpireAlarmManager();
    }

    public CreditsExpireAlarmManager() {
    }

    public static CreditsExpireAlarmManager getInstance() {
        return CreditsAlarmHolder.instance;
    }

    public void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            this.pendingIntent = null;
            this.alarmManager = null;
        } else {
            // Fallback when this instance holds no references. It relies on PendingIntent matching
            // by component, action and request code, so these must equal the values used in
            // scheduleAlarm.
            AlarmManager mAlarmMgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(DTApplication.getInstance(), CreditsExpireAlarmReceiver.class);
            intent.setAction(BroadcastAction.ALARM_CHECK_CREDIS_EXPIRE_EVERY_DAY);
            PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), 0,
                    intent, Android12ToolsKt.getPendingIntentFlags());

            // Guards the case where getBroadcast yields null, leaving nothing to cancel.
            if (pIntent != null) {
                mAlarmMgr.cancel(pIntent);
            }
        }
    }

    public void scheduleAlarm(Context context) {
        cancelAlarm();
        Intent startServiceIntent = new Intent(context, CreditsExpireAlarmReceiver.class);
        startServiceIntent.setAction(BroadcastAction.ALARM_CHECK_CREDIS_EXPIRE_EVERY_DAY);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                startServiceIntent, Android12ToolsKt.getPendingIntentFlagsWithCancel());

        long firstTime;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 24);//From About 24 Hours
        // Example: scheduling at 22:00 gives 09:00:00 the next day, 11 hours ahead.
        calendar.set(Calendar.HOUR_OF_DAY, 9);//trigger at 9am each day to check credit expiry

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        firstTime = calendar.getTimeInMillis();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
