/*
 * Keeps at most one one-shot wake-up broadcast to SuspendNoBindPrivateNumberReceiver. It is due at
 * a caller-given wall-clock time and carries the phone number as the "phoneNum" extra.
 * scheduleAlarm cancels the alarm held by the shared instance before setting a new one, so
 * scheduling for a second number replaces the first. cancelAlarm acts only on the stored
 * AlarmManager and PendingIntent; when either is missing it just logs and cancels nothing.
 */
package alarm.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.alarm.SuspendNoBindPrivateNumberReceiver;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class SuspendNoBindAlarmManager {
    public volatile static SuspendNoBindAlarmManager instance;

    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    public SuspendNoBindAlarmManager() {

    }

    public static SuspendNoBindAlarmManager getInstance() {
        if (instance == null) {
            synchronized (SuspendNoBindAlarmManager.class) {
                if (instance == null) {
                    instance = new SuspendNoBindAlarmManager();
                }
            }
        }
        return instance;
    }

    public void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...");
            alarmManager.cancel(pendingIntent);
            this.pendingIntent = null;
            this.alarmManager = null;
        } else {
            if (alarmManager == null) {
                TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...mAlarmMgr == null");
            }
            if (pendingIntent == null) {
                TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...mPendingIntent == null");
            }
        }
    }

    /**
     * set one alarm once for one private number
     */
    public void scheduleAlarm(Context context, long suspendNoBindTime, String phoneNumber) {
        TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "create Alarm phoneNum:alarmTime" + suspendNoBindTime);
        // Goes through the shared instance; when called on that instance, it clears this object's
        // own fields before they are reassigned below.
        SuspendNoBindAlarmManager.getInstance().cancelAlarm();

        Intent startServiceIntent = new Intent(context, SuspendNoBindPrivateNumberReceiver.class);
        startServiceIntent.setAction(BroadcastAction.SUSPEND_NOBIND_PRIVATE_NUMBER);
        //in receiver, get suspend private number
        startServiceIntent.putExtra("phoneNum", phoneNumber);
        // Request code 0 and the same action on every call mean each call refers to one
        // PendingIntent; extras do not count toward matching, so the phone number alone does not
        // make a separate alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // suspendNoBindTime is absolute epoch milliseconds, not a delay from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, suspendNoBindTime, pendingIntent);
    }
}
