/*
 * Handles a tap on a missed-call notification: it reads the call signal message and conversation
 * user id from the intent, calls back, and then clears that notification. A plain message leads to
 * a free call to the conversation user. A message marked as from PGS or switched from PSTN to free
 * call takes the PSTN path. That path first checks the private number that received the call,
 * using PrivatePhoneNumberManager: a suspended number shows a warning, an expired one shows a
 * dialog to pick another number or buy one, and any other number goes straight to the privilege
 * check and then a cheap call. PhoneNumberItemClickListener and CallAfterSelectRunnable carry the
 * dialog's pick-a-number path forward.
 */
package me.core.app.im.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import app.callhistory.db.ContactDbManager;

public class MissCallBackReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every broadcast, so these fields hold the values from the latest intent only.
     */
    DTCallSignalMessage mDtMsg;
    String mConversationUserId;

    @Override
    public void onReceive(Context context, Intent intent) {
        mDtMsg = (DTCallSignalMessage) intent.getSerializableExtra(ToolsForNotification.DT_CALL_SIGNAL_MESSAGE);
        mConversationUserId = intent.getStringExtra(ToolsForNotification.USER_ID);
        startCall(mDtMsg, mConversationUserId);
        // A CLOSE_NOTIFICATION_ID of -1 is the default for an absent extra, so cleanup runs only
        // when the sender supplied an id.
        if (intent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1) != -1) {
            // The call is started before the notification is cleared; clearing removes the
            // notification, drops its missed-call record by key, and then rebuilds the remaining
            // missed-call notification.
            ToolsForNotification.clearNotification(context, intent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1));
            ToolsForNotification.removeMissCallRecord(intent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY));
            //update left missed call notification
            ToolsForNotification.collapsingNotification(context);
        }
    }

    private void startCall(DTCallSignalMessage mDtMsg, String conversationUserId) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        // A message missing from the intent ends the tap with no call and no dialog.
        if (mDtMsg == null) {
            return;
        }

        if (mDtMsg.isFromPgs() || mDtMsg.isPstnChangeToFreecall()) {
            startPstnCall(mDtMsg, activity);
        } else {
            // The conversation user id string is parsed as a long user id for the free call.
            CallStarter.startFreeCallAfterCheck(activity, Long.valueOf(conversationUserId));
        }
    }

    private void startPstnCall(DTCallSignalMessage mDtMsg, final Activity context) {
        // The message's caller number is the one called back; it is also used to look up a local
        // contact for the call screen.
        final String myPrivatePhoneNumber = mDtMsg.getCallerPhoneNumber();
        final ContactListItemModel contact = ContactDbManager.getLocalContactByPhoneNumber(myPrivatePhoneNumber);
        final String targetPhoneNumber = mDtMsg.getTargetPhoneNumber();

        //check if my private phone number is available
        String freeNumber = DtAppInfo.getInstance().getPendingAdInfo();
        String PendingADNumber = DtAppInfo.getInstance().getAdwordsCampaign();
        // Looks up the receiving number among the user's own private numbers; null means it is not
        // one of them, and then neither dialog can appear.
        final PrivatePhoneItemOfMine myPrivatePhone = PrivatePhoneNumberManager.getInstance().findNumber(targetPhoneNumber);
        boolean isFreeNumber = false;
        // The target counts as free when it equals either value held in DtAppInfo; a free number
        // skips both the suspended and the expired checks.
        if (null != freeNumber && freeNumber.equals(targetPhoneNumber)) {
            isFreeNumber = true;
        }

        if (null != PendingADNumber && PendingADNumber.equals(targetPhoneNumber)) {
            isFreeNumber = true;
        }
        // getIsExpire() == 1 marks an expired number.
        boolean isNeedShowExpiredDialog = (null != myPrivatePhone && myPrivatePhone.getIsExpire() == 1 && !isFreeNumber);


        //check if my private number is suspended, if it is not a free number
        if (myPrivatePhone != null && myPrivatePhone.getIsExpire() == 0 && myPrivatePhone.isSuspendFlag() && !isFreeNumber) {
            // Reached only for a suspended number that is not expired (getIsExpire() == 0) and not
            // free; a warning names the formatted number and the method returns without calling.
            String formatedPhoneNumber = DtUtil.getFormatedPrivatePhoneNumber(myPrivatePhone.getPhoneNumber());
            String title = context.getString(R.string.warning);
            String msg = context.getString(R.string.cannot_make_phone_call_cause_phone_number_suspend, formatedPhoneNumber);
            String btnContent = context.getString(R.string.ok);
            CustomDialog.createOneButtonDialog(context, title, msg, null, btnContent, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            return;

        }
        // An expired, non-free number stops the direct call and offers other numbers with the same
        // country code.
        if (isNeedShowExpiredDialog) {
            final PrivatePhoneExpiredDialog dialog = new PrivatePhoneExpiredDialog(context, R.style.KeyPadWarningDialog);
            String message;
            String continueString;
            String phoneNumber = DtUtil.getFormatedPhoneNumber(targetPhoneNumber);
            int countryCode = myPrivatePhone.getCountryCode();
            ArrayList<PrivatePhoneItemOfMine> numbers = PrivatePhoneNumberManager.getInstance().filterPhoneList(countryCode);
            // With at least one same-country number the text offers calling with another number;
            // with none it offers a new one, and the button text changes to match.
            if (numbers != null && numbers.size() > 0) {
                message = context.getResources().getString(R.string.private_phone_expired_when_call_another, phoneNumber);
                continueString = context.getResources().getString(R.string.get_new_private_phone_number);
            } else {
                message = context.getResources().getString(R.string.private_phone_expired_when_call_new, phoneNumber);
                continueString = context.getResources().getString(R.string.btn_continue);
            }
            final ArrayList<String> numberList = new ArrayList<>();
            for (PrivatePhoneItemOfMine privatePhoneItemOfMine : numbers) {
                numberList.add(privatePhoneItemOfMine.getPhoneNumber());
            }
            // The dialog lists numberList in the same order as numbers, so a row position maps
            // straight to a list index.
            dialog.setNumbers(numberList);
            dialog.setExpiredText(message);
            dialog.show();
            dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.getContinueButton().setText(continueString);
            dialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase screen opens only when the logged-in network check passes, but
                    // the dialog closes either way.
                    if (ToolsForConnect.CheckNetworkStatusForLogined(context)) {
                        CountryListOfPhoneNumberActivity.start(context);
                    }
                    dialog.dismiss();
                }
            });
            // Picking a row hands the chosen number, the caller number and the contact to
            // PhoneNumberItemClickListener, which runs the privilege check and the call.
            dialog.getNumberList().setOnItemClickListener(new PhoneNumberItemClickListener(this, numberList, context, myPrivatePhoneNumber, contact, dialog));
            return;
        }

        //--------------start call logic-------------------------
        Runnable callRunnable = new Runnable() {
            @Override
            public void run() {
                // The receiving number becomes the caller ID for the callback, and it is cleared
                // right after startCheapCall so later calls on the shared manager do not inherit
                // it.
                PSTNCallManager.getInstance().setCallerId(targetPhoneNumber);
                CallStarter.startCheapCall(context, myPrivatePhoneNumber, contact);
                PSTNCallManager.getInstance().setCallerId(null);
            }
        };


        // The callback runs only once ensureCallPrivilege allows it.
        CallPurchaseHelper.ensureCallPrivilege(context, callRunnable);
    }

}
