/*
 * Cancels three alarms through one lazily created, process-wide instance that holds an
 * AlarmManager and three PendingIntents. Nothing in this class assigns alarmManager or the
 * intents, so they must be set from outside before a cancel can act; a cancel with either one null
 * only logs which was missing. Cancelling does not clear the intent fields, so a later call
 * cancels the same intent again.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.AlarmManager;
import android.app.PendingIntent;

import me.syvovik.app.im.log.TZLog;

public class PrivatePhoneAlarmManager {
    public PendingIntent freeOneMonthIntent;
    public PendingIntent inTwoWeekIntent;
    public PendingIntent outTwoWeekIntent;
    public AlarmManager alarmManager;
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unsynchronized first check.
     */
    public static volatile PrivatePhoneAlarmManager instance;
    public String TAG = "PrivatePhoneAlarmManager";


    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static PrivatePhoneAlarmManager getInstance() {
        if (instance == null)
            synchronized (PrivatePhoneAlarmManager.class) {
                if (instance == null) {
                    instance = new PrivatePhoneAlarmManager();
                }
            }
        return instance;
    }


    public void cancelFreeOneMonthAlarm(){
        if(alarmManager != null && freeOneMonthIntent != null){
            TZLog.d(TAG,"cancelFreeOneMonthAlarm...");
            alarmManager.cancel(freeOneMonthIntent);
        }else {
            if(alarmManager == null){
                TZLog.d(TAG,"cancelFreeOneMonthAlarm...alarmMgr == null");
            }
            if(freeOneMonthIntent == null){
                TZLog.d(TAG,"cancelFreeOneMonthAlarm...alarmFreeOneMonthIntent == null");
            }
        }
    }

    public void cancelInTwoWeekAlarm(){
        if(alarmManager != null && inTwoWeekIntent != null){
            TZLog.d(TAG,"cancelInTwoWeekAlarm...");
            alarmManager.cancel(inTwoWeekIntent);
        }else {
            if(alarmManager == null){
                TZLog.d(TAG,"cancelInTwoWeekAlarm...alarmMgr == null");
            }
            if(inTwoWeekIntent == null){
                TZLog.d(TAG,"cancelInTwoWeekAlarm...alarmInTwoWeekIntent == null");
            }
        }
    }

    public void cancelOutTwoWeekAlarm(){
        if(alarmManager != null && outTwoWeekIntent != null){
            TZLog.d(TAG,"cancelOutTwoWeekAlarm...");
            alarmManager.cancel(outTwoWeekIntent);
        }else {
            if(alarmManager == null){
                TZLog.d(TAG,"cancelOutTwoWeekAlarm...alarmMgr == null");
            }
            if(outTwoWeekIntent == null){
                TZLog.d(TAG,"cancelOutTwoWeekAlarm...alarmOutTwoWeekIntent == null");
            }
        }
    }

    /**
     * Cancels the in alarm, then the out alarm; each call checks its own intent, so a missing
     * intent for one does not stop the other.
     */
    public void cancelTwoWeekAlarms(){
        TZLog.d(TAG,"cancelTwoWeekAlarm...");
        cancelInTwoWeekAlarm();
        cancelOutTwoWeekAlarm();
    }
}
