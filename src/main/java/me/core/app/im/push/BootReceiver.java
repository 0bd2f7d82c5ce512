/*
 * Handles a broadcast by waiting until the application core has loaded and then running the work
 * on the main thread. Only a boot-completed action does anything: it sets up the voice-quality
 * preferences, records the reboot time, then schedules the daily wake-up push.
 */
package me.core.app.im.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtilVoiceQuality;
import me.syvovik.app.im.log.TZLog;

import wakeup.WakeUpPushManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        TZLog.i("KeepAlive", "BootReceiver onReceive, intent.getAction:" + intent.getAction()
                + " processId = " + android.os.Process.myPid());
        final BootReceiver self = this;
        // The work is queued instead of done inline, so the handler runs against a loaded core;
        // the self reference lets the runnable reach the private method.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                self.doOnReceiver(context, intent);
            }
        });
    }

    private void doOnReceiver(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferencesUtilVoiceQuality.init(context);
            SharedPreferencesUtilVoiceQuality.setRebootTime();

            WakeUpPushManager.scheduleDailyPush(context);
        }
    }

}
