/*
 * Decides which dialog to show for a number tied to a blocked sensitive SMS. The stored number is
 * reduced to its first token and looked up among the user's private numbers; unknown numbers show
 * nothing. A subscribed number with no subscription upgrade due leads to a dialog asking the user
 * to link an email or phone, and only when no ad info is present. Otherwise a renewal tip is
 * shown, whose Continue button opens the subscription upgrade or, for US new free numbers, package
 * purchase. Closing the renewal tip clears BlockInboundSmsManager's dialog reference.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import app.dialog.CustomDialog;
import app.stats.GaTracker;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.LinkEmailAddressActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.util.BindType;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class ExtendPrivatePhoneDialog implements DialogShower {
    
    /**
     * Kept raw: showDialog looks up only its first token, while the bind dialog receives this raw
     * value as the sync conversation id.
     */
    public String phoneNumber;
    
    public ExtendPrivatePhoneDialog(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    /**
     * Shows nothing unless getSendCount equals BindType.UNBIND. Each button dismisses, opens a
     * link screen, stores syncId in BlockInboundSmsManager, logs an event, and sets the account's
     * expired flag.
     */
    public static void showBindDialogForSensitiveSms(Activity activity, String syncId) {
        if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND
                ) {
            GaTracker.getInstance().sendRoutedEvent("device_activate", "show_Bind_Dialog_For_Sensitive_Sms", null, 0L);
            
            String title = activity.getResources().getString(R.string.warning);
            String content = activity.getResources().getString(R.string.link_phone_for_receive_sensitive_sms);
            CustomDialog.createTwoButtonDialog(activity, title, content, null, activity.getResources()
                    .getString(R.string.email), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    
                    // A non-empty adwords value makes the email button only dismiss, skipping
                    // navigation, sync id, tracking and the expired flag.
                    if (AccountManager2.getInstance().getAdwordsInfo() != null && !AccountManager2.getInstance().getAdwordsInfo().isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(activity, LinkEmailAddressActivity.class);
                    activity.startActivity(intent);
                    BlockInboundSmsManager.getInstance().setSyncConversationId(syncId);
                    GaTracker.getInstance().sendRoutedEvent("device_activate", "show_Bind_Dialog_For_Sensitive_Sms_Click_Email", null, 0L);
                    AccountManager2.getInstance().setExpired(true);
                }
            }, activity.getResources()
                    .getString(R.string.phone), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    // LinkSecondPhoneActivity receives TypeLinkPhone = 1 and this class as its
                    // trigger source through the bundle.
                    bundle.putInt("TypeLinkPhone", 1);
                    
                    LinkSecondPhoneActivity.putTriggerSource(bundle, ExtendPrivatePhoneDialog.class);
                    Intent intent = new Intent(activity, LinkSecondPhoneActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    BlockInboundSmsManager.getInstance().setSyncConversationId(syncId);
                    GaTracker.getInstance().sendRoutedEvent("device_activate", "show_Bind_Dialog_For_Sensitive_Sms_Click_Phone", null, 0L);
                    AccountManager2.getInstance().setExpired(true);
                }
            });
        } 
    }

    @Override
    public void showDialog(final Activity activity) {
        // No dialog is shown while the app is in the background or without an activity.
        if(DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        
        final String finalPhoneNumber = BlockInboundSmsManager.getInstance().extractFirstToken(phoneNumber);
        // Numbers not found among the user's private numbers end the flow with no dialog.
        final PrivatePhoneItemOfMine privatePhoneItem = PrivatePhoneNumberManager.getInstance().findNumber(finalPhoneNumber);
        if (privatePhoneItem == null) {
            return;
        }

        // Captured at show time; the upgrade dialog later uses this activity, while package
        // purchase uses the activity passed in.
        final DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();

        boolean isInSub = PrivatePhoneNumberManager.getInstance().isSubscribed(privatePhoneItem);
        final boolean subUpgradeNeeded = SubUpgradeHelper.INSTANCE.subUpgradeNeeded(finalPhoneNumber);
        TZLog.i("ExtendPrivatePhoneDialog", "SubUpgrade, isInSub = " + isInSub + " subUpgradeNeeded = " + subUpgradeNeeded);

        // Cases: isInSub true and no upgrade goes to the bind dialog; isInSub false, or
        // subUpgradeNeeded true, goes to the renewal tip. For example, a subscribed number with an
        // upgrade due still gets the renewal tip, and its Continue opens the upgrade dialog.
        if (isInSub && !subUpgradeNeeded) {
            // The bind dialog is offered only when both the adwords info and the pending ad info
            // are empty.
            if (TextUtils.isEmpty(AccountManager2.getInstance().getAdwordsInfo()) &&
                    TextUtils.isEmpty(AccountManager2.getInstance().getPendingAdInfo())) {
                showBindDialogForSensitiveSms(activity, phoneNumber);
            }
        } else {
            // show dialog for extent phone number
            // need to extend the phone number...
            TZLog.i("ExtendPrivatePhoneDialog", "SubUpgrade, SMSBlock isInSub toNumber=" + finalPhoneNumber);

            CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
            dialog.setTitle(activity.getString(R.string.blocked_sensitive_sms_lock_phone_number));
            String message = activity.getString(R.string.blocked_sensitive_sms_renew_phone_by_year_tip, DtUtil.getFormatedPrivatePhoneNumber(finalPhoneNumber));
            dialog.setMessage(message);
            dialog.setNeutralButton(activity.getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // This branch returns before setDialog(null), so the manager's dialog
                    // reference is left unchanged on the upgrade path.
                    if (subUpgradeNeeded) {
                        SubUpgradeHelper.INSTANCE.showSubUpgradeDialog(currentActivity, finalPhoneNumber, null);
                        return;
                    }

                    // Package purchase opens only for US new free numbers; for other numbers
                    // Continue just dismisses and clears the dialog reference.
                    if (AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(privatePhoneItem.phoneNumber)) {
                        PackagePurchaseActivity.start(activity, true, true);
                    }
                    BlockInboundSmsManager.getInstance().setDialog(null);
                }
            });
            dialog.setHasCancelButton(true);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setCancelButton(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GaTracker.getInstance().sendRoutedEvent("blocked_sensitive_sms", "blocked_sensitive_sms_extend_tip_dialog_cancel", null, 0L);
                    TZLog.i("ExtendPrivatePhoneDialog", "showDialogForExtendPhoneNumber, cancel");
                    BlockInboundSmsManager.getInstance().setDialog(null);
                }
            });
            dialog.createAndShow();
        }
    }
}
