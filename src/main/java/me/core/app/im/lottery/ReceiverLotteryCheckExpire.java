/*
 * Shows a local notification that a lottery expires soon. When the broadcast carries lottery JSON,
 * it also posts that JSON as a secretary message and sends an analytics event. onReceive does no
 * work itself: it queues a Runnable that runs on the main thread after the application core has
 * loaded. That Runnable calls the static dispatchReceive, which forwards to the private
 * doOnReceiver, which calls insertMessage.
 */
package me.core.app.im.lottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.SecretaryDialogManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ReceiverLotteryCheckExpire extends BroadcastReceiver {
    private static final String TAG = "ReceiverLotteryCheckExpire";
    public static final String LOTTERY_JSON = "lotteryJson";
    public static final String DATA = "data";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TZLog.i(TAG, "receive broadcast");

        // The Runnable captures the context and intent, so the notification and message work
        // happen later, after core loading, not inside the onReceive call itself.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchReceive(ReceiverLotteryCheckExpire.this, context, intent);
            }
        });
    }

    private void doOnReceiver(Context context, Intent intent) {
        final String COLOR_DATE = "11.12";
        final int COLOR_HOURS = 10;

        // The hour count 10 is turned into text and passed with the fixed date string as the two
        // format arguments of the expire-soon resource. The notification is shown even when the
        // intent has no data bundle.
        String title = context.getString(R.string.lottery_push_lottery_expire_soon, COLOR_HOURS+"", COLOR_DATE);
        ToolsForNotification.generateNotificationForSecretaryDialog(context, title, UtilSecretary.createSecretaryMessage(3224, title));

        // The message insert and the analytics event need both a bundle under DATA and a string
        // under LOTTERY_JSON in it. If either is missing, both steps are skipped without any log.
        Bundle bundle = intent.getBundleExtra(DATA);
        if (bundle != null) {
            String lotteryJsonString = bundle.getString(LOTTERY_JSON);
            if (lotteryJsonString != null) {
                insertMessage(lotteryJsonString);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_localpush_checked_expired", "", 0);
            }
        }
    }

    private void insertMessage(String msg) {
        // The inserted message uses the same code 3224 as the notification message. It goes to the
        // conversation manager first and is then added to the secretary dialog list.
        DTMessage dtMessage = UtilSecretary.createSecretaryMessage(3224, msg);
        ConversationMgr.getInstance().handleMessage(dtMessage);
        SecretaryDialogManager.getInstance().addNewSecretaryToList(dtMessage);
    }

    public static void dispatchReceive(ReceiverLotteryCheckExpire receiverLotteryCheckExpire, Context context, Intent intent) {
        receiverLotteryCheckExpire.doOnReceiver(context, intent);
    }
}
