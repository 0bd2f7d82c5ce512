/*
 * Sets and cancels a single one-shot wake-up broadcast to OpenElraniaAlarmReceiver, due 30 days
 * after scheduling. scheduleAlarm cancels any earlier alarm first, then stores the AlarmManager
 * and PendingIntent it used. cancelAlarm cancels through those stored fields when both are set and
 * then clears them. Otherwise it logs which one is missing and rebuilds a matching PendingIntent
 * from the application context, so an alarm this instance holds no reference to can still be
 * removed.
 */
package alarm.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.alarm.OpenElraniaAlarmReceiver;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class OpenElraniaAlarmManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public volatile static OpenElraniaAlarmManager instance;

    public String tag = "OpenElraniaAlarmMgr";
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    /**
     * The request code is part of PendingIntent identity; scheduleAlarm and the fallback in
     * cancelAlarm must use the same value or cancellation misses the alarm.
     */
    public int requestCode = 111;

    public OpenElraniaAlarmManager() {

    }

    public static OpenElraniaAlarmManager getInstance() {
        if (instance == null) {
            synchronized (OpenElraniaAlarmManager.class) {
                if (instance == null) {
                    instance = new OpenElraniaAlarmManager();
                }
            }
        }
        return instance;
    }

    public void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            TZLog.i(tag, "cancelAlarm...");
            alarmManager.cancel(pendingIntent);
            this.pendingIntent = null;
            this.alarmManager = null;
        } else {
            if (alarmManager == null) {
                TZLog.i(tag, "cancelAlarm...alarmMgr == null");
            }
            if (pendingIntent == null) {
                TZLog.i(tag, "cancelAlarm...alarmOutOneMonthIntent == null");
            }

            AlarmManager mAlarmMgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(DTApplication.getInstance(), OpenElraniaAlarmReceiver.class);
            intent.setAction(BroadcastAction.ALARM_OPEN_ELRANIA_OUT_ONE_MONTH);
            PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), requestCode,
                    intent, Android12ToolsKt.getPendingIntentFlags());

            // getBroadcast can yield null, in which case there is nothing to cancel and the branch
            // only logs.
            if (pIntent != null) {
                TZLog.i(tag, "pIntent != null...cancel alarm");

                mAlarmMgr.cancel(pIntent);
            } else {
                TZLog.i(tag, "pIntent == null...cancel alarm");
            }
        }
    }

    /**
     * create one alarm that fires about one month from now
     */
    public void scheduleAlarm(Context context) {
        cancelAlarm();
        long curTimeLong = System.currentTimeMillis();
        TZLog.i(tag, "createOpenElraniaAlarm...curTimeLong=" + curTimeLong);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent startServiceIntent = new Intent(context, OpenElraniaAlarmReceiver.class);
        startServiceIntent.setAction(BroadcastAction.ALARM_OPEN_ELRANIA_OUT_ONE_MONTH);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                startServiceIntent, Android12ToolsKt.getPendingIntentFlags());

        // 30 days × 86,400,000 ms per day = 2,592,000,000 ms, added to the current wall-clock
        // time. RTC_WAKEUP wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, curTimeLong + 2592000000L,
                pendingIntent);//2592000000L => 30 days in milliseconds
    }
}
