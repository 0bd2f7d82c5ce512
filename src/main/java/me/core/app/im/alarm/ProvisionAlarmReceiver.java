/*
 * Turns a provisioning alarm into a notification and a secretary message for a phone number. The
 * number travels in the intent's action string rather than in an extra. doOnReceiver, run through
 * executeRunnableAfterLoadCoreInMainThread, reads it and passes it first to ToolsForNotification
 * and then to UtilSecretary.
 */
package me.core.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForNotification;

import org.apache.commons.lang.StringUtils;

public class ProvisionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                doOnReceiver(intent);
            }
        });
    }

    private void doOnReceiver(Intent intent) {
        String phoneNumber = intent.getAction();
        // When StringUtils.isEmpty matches the action, neither step below runs.
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }
        ToolsForNotification.createNotificationForProvisionPhone(phoneNumber);
        UtilSecretary.secretaryProvisionFinish(phoneNumber);
    }

}
