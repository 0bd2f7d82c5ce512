package app.event.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Wall-clock alarms that broadcast to a receiver class. An alarm is told apart by its action and
 * request code, so scheduling the same pair again replaces it.
 */
public class AlarmScheduler {

    public static void scheduleAlarm(Context context, long triggerTime, Class<?> receiver, String key, String value) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra(key, value);
        set(context, triggerTime, PendingIntent.getBroadcast(context, 0, intent, flags()));
    }

    /** Integer and String values of data become intent extras; other values are skipped. */
    public static void scheduleAlarm(Context context, int requestCode, long triggerTime, String action,
                                     Class<?> receiver, Map<String, Object> data) {
        Intent intent = new Intent(context, receiver).setAction(action);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            }
        }
        set(context, triggerTime, PendingIntent.getBroadcast(context, requestCode, intent, flags()));
    }

    public static void cancelAlarm(Context context, String action, Class<?> receiver, int requestCode) {
        Intent intent = new Intent(context, receiver).setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static void set(Context context, long triggerTime, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    private static int flags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
