/*
 * Reacts to the ALARM_OPEN_ELRANIA_OUT_ONE_MONTH broadcast by posting a local push built by
 * ToolsForNotification.generateLocalPushForOpenElrania, run through
 * executeRunnableAfterLoadCoreInMainThread.
 */
package me.core.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.log.TZLog;

public class OpenElraniaAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked before the work is deferred, so an unmatched broadcast schedules
        // nothing.
        if (intent.getAction().equals(BroadcastAction.ALARM_OPEN_ELRANIA_OUT_ONE_MONTH)) {
            TZLog.i("OpenElraniaAlarmMgr", "onReceive...alarm_out_one_month...");
            DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
                @Override
                public void run() {
                    ToolsForNotification.generateLocalPushForOpenElrania(503);
                }
            });
        }
    }

}
