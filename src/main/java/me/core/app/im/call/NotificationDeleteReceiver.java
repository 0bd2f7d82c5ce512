/*
 * Runs when a missed-call notification is dismissed: it logs the broadcast and removes the stored
 * missed-call record named by the intent's notification key.
 */
package me.core.app.im.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.log.TZLog;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context,final Intent intent) {
        TZLog.i("NotificationDeleteReceiver","receive broadcast");
        // The removal is handed to executeRunnableAfterLoadCoreInMainThread instead of running
        // inline; the context and intent are final so the runnable can capture them.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                ToolsForNotification.removeMissCallRecord(intent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY));
            }
        });


    }
}
