/*
 * Broadcast receiver that logs each delivery and then asks the check-in push manager to show its
 * check-in tip.
 */
package me.core.app.im.manager.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.checkin.net.CheckinPushManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CheckinContinueSixDayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        TZLog.d("CheckinContinueSixDayReceiver", "onReceive");
        // The tip is wrapped in a Runnable and handed to the application instance rather than run
        // directly inside onReceive.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                CheckinPushManager.getInstance().showCheckinTip();
            }
        });
    }
}
