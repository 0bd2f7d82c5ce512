/*
 * Wakeful receiver for the keep-alive alarm. Its work, passed through
 * executeRunnableAfterLoadCoreInMainThread, starts KeepAliveAlarmService with startWakefulService,
 * which holds a wake lock until the service calls completeWakefulIntent.
 */
package me.core.app.im.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class KeepAliveAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "KeepAliveAlarmReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TZLog.d(TAG, "onReceive this " + this);
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from starting the service is caught and dropped without logging.
                try {
                    Intent schedule = new Intent(context, KeepAliveAlarmService.class);
                    startWakefulService(context, schedule);
                } catch (Throwable e) {
                }
            }
        });

    }

}
