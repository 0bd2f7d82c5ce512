/*
 * Broadcast receiver that logs each delivery and forwards the received intent to the check-in push
 * manager's remind handler.
 */
package me.core.app.im.manager.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.checkin.net.CheckinPushManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CheckinRemindReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        TZLog.d("CheckinRemindReceiver", "onReceive");
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                // The intent is declared final in onReceive so this anonymous Runnable can read it
                // and pass it on unchanged.
                CheckinPushManager.getInstance().onRemindReceived(intent);
            }
        });
    }
}
