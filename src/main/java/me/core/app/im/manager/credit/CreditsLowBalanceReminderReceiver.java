/*
 * Turns a low-balance broadcast into a local notification. onReceive hands a Runnable to the
 * application instance, and that Runnable calls the static dispatchReceive, which calls
 * doOnReceiver on this same receiver. doOnReceiver reads the balance string from the intent,
 * records a tracking event and posts a notification whose text is built from that balance.
 */
package me.core.app.im.manager.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.stats.GaTracker;
import app.stats.TrackingEvents;

public class CreditsLowBalanceReminderReceiver extends BroadcastReceiver {
    private static final String TAG = "CreditsLowBalanceReminderReceiver";

    private void doOnReceiver(Context context, Intent intent) {
        final String balance = intent.getStringExtra("key_balance");
        TZLog.i(TAG, "LowBalanceReminder, CreditsLowBalanceReminderReceiver balance=" + balance);
        // A missing or empty balance stops here, so neither the tracking event nor the
        // notification is produced.
        if(TextUtils.isEmpty(balance)) {
            return;
        }
        GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.creditsLowBalanceReminderLocalPushShow);

        // The balance string is the format argument of the low_balance_push_note resource, so a
        // balance of "1.50" is inserted wherever that resource formats its argument.
        ToolsForNotification.generateLocalPushForCreditsLowBalance(context.getString(R.string.low_balance_push_note,balance));

    }

    public static void dispatchReceive(CreditsLowBalanceReminderReceiver creditsLowBalanceReminderReceiver, Context context, Intent intent) {
        creditsLowBalanceReminderReceiver.doOnReceiver(context, intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchReceive(CreditsLowBalanceReminderReceiver.this, context, intent);
            }
        });
    }
}
