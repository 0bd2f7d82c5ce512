/*
 * Turns an incoming call signal message into a call. Signals that are from Pgs or are marked as a
 * PSTN change to free call go through the private-phone checks. Other signals with a non-empty
 * sender id start a free call to that user. The private-phone path looks up the target number
 * among the user's own numbers. It treats the number as neither expired nor suspended when it
 * equals the pending ad info or the AdWords campaign. It then shows a suspension warning, shows
 * the expired dialog listing numbers for the same country code, or checks call privilege and dials
 * with the target number as caller id.
 */
package me.core.app.im.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import app.dialog.CustomDialog;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;

public abstract class CallSignalHandler {

    /**
     * Forwards both arguments unchanged to handleCallSignal.
     */
    public static void dispatchCallSignal(DTCallSignalMessage message, String fromUserId) {
        handleCallSignal(message, fromUserId);
    }

    public static void handleCallSignal(DTCallSignalMessage message, String fromUserId) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        // A null message does nothing, and so does a message that fits neither branch and has an
        // empty sender id.
        if (message != null) {
            if (message.isFromPgs() || message.isPstnChangeToFreecall()) {
                checkPrivatePhoneCall(message, activity);
            } else if (!org.apache.commons.lang.StringUtils.isEmpty(fromUserId)) {
                // Long.valueOf throws NumberFormatException if the sender id is not numeric.
                CallStarter.startFreeCall(activity, Long.valueOf(fromUserId), false);
            }
        }
    }

    /**
     * Picks one of three outcomes for the target number: suspension warning, expired dialog, or
     * dialing. A target that findNumber does not return (phone null) is neither expired nor
     * suspended, so it goes straight to dialing.
     */
    public static void checkPrivatePhoneCall(DTCallSignalMessage message, final Activity activity) {
        final String callerPhone = message.getCallerPhoneNumber();
        // Looked up once and handed to every dial path, both the direct one and the one through
        // the expired-number list.
        ContactListItemModel contact = ContactDbManager.getLocalContactByPhoneNumber(callerPhone);

        //当前拨打的私有号码
        String targetPhone = message.getTargetPhoneNumber();
        String adInfo = DtAppInfo.getInstance().getPendingAdInfo();
        String campaign = DtAppInfo.getInstance().getAdwordsCampaign();


        PrivatePhoneItemOfMine phone = PrivatePhoneNumberManager.getInstance().findNumber(targetPhone);
        boolean isPhoneExpired = false;
        boolean isAdWordsPrivate = false;

        // A match with either the ad info or the campaign overrides both the expired and the
        // suspended checks below. For example, an expired number equal to the campaign value is
        // dialed directly.
        if (adInfo != null && adInfo.equals(targetPhone)) {

            isAdWordsPrivate = true;
        }
        if (campaign != null && campaign.equals(targetPhone)) {
            isAdWordsPrivate = true;
        }

        // getIsExpire() is compared with 1 here and with 0 in the suspend check, so any other
        // value is neither expired nor suspended and the number is dialed.
        if (phone != null && (phone.getIsExpire() == 1) && !isAdWordsPrivate) {
            isPhoneExpired = true;
        }

        if (phone != null && phone.getIsExpire() == 0 && phone.isSuspendFlag() && !isAdWordsPrivate) {
            //当前的私有号码是暂停状态，不允许用户拨打电话
            String formatNumber = DtUtil.getFormatedPrivatePhoneNumber(phone.getPhoneNumber());
            // The dialog's only button just dismisses it, so no call is placed on this path.
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning),
                    activity.getString(R.string.cannot_make_phone_call_cause_phone_number_suspend, formatNumber),
                    null,
                    activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {

            if (isPhoneExpired) {
                //当前号码过期了,修改hints，携带当前号码
                final PrivatePhoneExpiredDialog dialog = new PrivatePhoneExpiredDialog(activity, R.style.KeyPadWarningDialog);
                // The text uses the general phone format of targetPhone, while the suspension
                // warning uses the private-number format of the stored number.
                String phoneNumber = DtUtil.getFormatedPhoneNumber(targetPhone);
                String expiredText = null;
                String continueButtonText = null;

                // phone is non-null here because isPhoneExpired is only set when phone != null.
                int countryCode = phone.getCountryCode();
                ArrayList<PrivatePhoneItemOfMine> phoneList = PrivatePhoneNumberManager.getInstance().filterPhoneList(countryCode);

                // A non-empty list for this country code selects the "call another" text and the
                // get-new-number button; a null or empty list selects the "call new" text and a
                // Continue button.
                if (phoneList != null && phoneList.size() > 0) {
                    expiredText = activity.getResources().getString(R.string.private_phone_expired_when_call_another, phoneNumber);
                    continueButtonText = activity.getResources().getString(R.string.get_new_private_phone_number);
                } else {
                    expiredText = activity.getResources().getString(R.string.private_phone_expired_when_call_new, phoneNumber);
                    continueButtonText = activity.getResources().getString(R.string.btn_continue);
                }

                // ExpiredNumberPickListener reads this same list by clicked position, so its order
                // must match the rows the dialog shows.
                ArrayList<String> numbers = new ArrayList<>();
                if (phoneList != null) {
                    for (PrivatePhoneItemOfMine p : phoneList) {
                        numbers.add(p.getPhoneNumber());
                    }
                }

                dialog.setNumbers(numbers);
                dialog.setExpiredText(expiredText);
                dialog.show();

                dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.getContinueButton().setText(continueButtonText);
                dialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The country list opens only when the network check passes, but the
                        // dialog is dismissed either way.
                        if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                            CountryListOfPhoneNumberActivity.start(activity);
                        }

                        dialog.dismiss();
                    }
                });
                // Picking a listed number dials callerPhone with the picked number as caller id,
                // through the privilege check in ExpiredNumberPickListener.
                dialog.getNumberList().setOnItemClickListener(new ExpiredNumberPickListener(numbers, activity, callerPhone, contact, dialog));
            } else {
                //ok, go to call
                final ContactListItemModel finalContact = contact;
                // The dial happens only when ensureCallPrivilege runs this runnable.
                CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                    @Override
                    public void run() {
                        //ok to call

                        //set targetPhone number as caller id
                        PSTNCallManager.getInstance().setCallerId(targetPhone);

                        CallStarter.dialWithPermission(activity, callerPhone, finalContact);
                        // Resetting to null right after dialWithPermission limits the target
                        // caller id to this one dial.
                        PSTNCallManager.getInstance().setCallerId(null);
                    }
                });

            }
        }
    }
}
