/*
 * Does the same job as the check-expire receiver, but uses its own message code 3225 and its own
 * analytics event name. A broadcast produces a soon-to-expire notification. If the intent's data
 * bundle holds lottery JSON, that JSON is also inserted as a secretary message. onReceive queues
 * the work to run on the main thread once the core has loaded. dispatchReceive then calls
 * doOnReceiver, which calls insertMessage. queryStatus asks LotteryManager for the lottery list
 * through getLotteryList2 with a listener whose callback body is empty.
 */
package me.core.app.im.lottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.secretary.SecretaryDialogManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ReceiverLotteryNoCheckExpire extends BroadcastReceiver {
    private static final String TAG = "ReceiverLotteryNoCheckExpire";
    public static final String LOTTERY_JSON = "lotteryJson";
    public static final String DATA = "data";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TZLog.i(TAG, "receive broadcast");
        // Nothing is done directly in onReceive. The captured context and intent are used later,
        // on the main thread, after core loading completes.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchReceive(ReceiverLotteryNoCheckExpire.this, context, intent);
            }
        });
    }

    private void queryStatus(Context context){
        // The response reaches onLotteryListResult and is not read there, so this call changes no
        // state in this class.
        LotteryManager.getInstance().getLotteryList2(new LotteryManager.LotteryListListener() {
            @Override
            public void onLotteryListResult(DTLotteryGetLotteryListResponse response) {

            }
        });
    }

    private void doOnReceiver(Context context, Intent intent) {
        final String COLOR_DATE = "11.12";
        final int COLOR_HOURS = 10;

        // The title is built from the same fixed hour count and date as the check-expire receiver.
        // Only the message code 3225 differs.
        String title = context.getString(R.string.lottery_push_lottery_expire_soon, COLOR_HOURS+"", COLOR_DATE);
        ToolsForNotification.generateNotificationForSecretaryDialog(context, title, UtilSecretary.createSecretaryMessage(3225, title));

        // Without a DATA bundle holding a LOTTERY_JSON string, only the notification appears: no
        // message is inserted and no "lottery_localpush_nocheck_expired" event is sent.
        Bundle bundle = intent.getBundleExtra(DATA);
        if (bundle != null) {
            String lotteryJsonString = bundle.getString(LOTTERY_JSON);
            if (lotteryJsonString != null) {
                insertMessage(lotteryJsonString);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_localpush_nocheck_expired", "", 0);
            }
        }
    }

    private void insertMessage(String msg) {
        // The message is built with code 3225 from the raw JSON string. It is passed to the
        // conversation manager before being added to the secretary dialog list.
        DTMessage dtMessage = UtilSecretary.createSecretaryMessage(3225, msg);
        ConversationMgr.getInstance().handleMessage(dtMessage);
        SecretaryDialogManager.getInstance().addNewSecretaryToList(dtMessage);
    }

    public static void dispatchReceive(ReceiverLotteryNoCheckExpire receiverLotteryNoCheckExpire, Context context, Intent intent) {
        receiverLotteryNoCheckExpire.doOnReceiver(context, intent);
    }
}
