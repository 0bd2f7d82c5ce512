/*
 * IntentService started by KeepAliveAlarmReceiver. Each intent's work is passed through
 * executeRunnableAfterLoadCoreInMainThread to doOn, which saves the heartbeat time through
 * HeartbeatManager and then calls completeWakefulIntent to release the wake lock taken by
 * startWakefulService.
 */
package me.core.app.im.alarm;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import alarm.schedule.HeartbeatManager;

public class KeepAliveAlarmService  extends IntentService{
    public static final String TAG = "KeepAliveAlarmService";

    public KeepAliveAlarmService() {
        super("KeepAliveAlarmService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        TZLog.i(TAG, "onHandleIntent this " + this);
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                doOn(intent);
            }
        });
    }

    private void doOn(Intent intent) {
        DTApplication application = DTApplication.getInstance();
        if (application == null) {
            TZLog.e(TAG, "application is null");
            return;
        }
        // completeWakefulIntent runs only after saveHeartbeatTime returns without throwing.
        // Exceptions from either call are caught and dropped.
        try {
            HeartbeatManager.getInstance().saveHeartbeatTime();
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
        }
    }
}
