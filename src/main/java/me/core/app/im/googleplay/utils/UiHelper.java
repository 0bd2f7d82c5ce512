/*
 * Builds the user-facing dialogs and toasts for the Google Play purchase flow. Each dialog method
 * first checks that a live activity exists and returns silently otherwise. Some dialogs also send
 * tracking events through GooglePlayBillingTracker. Toast methods use the application instance, so
 * they need no activity. Several dialogs send the user to FeedbackForMoreActivity with the
 * developer payload in the feedback text. Most of those dialogs are made non-cancelable, so the
 * user has to press a button.
 */
package me.core.app.im.googleplay.utils;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.DialogInterface;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.event.MessageChatRefreshEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtilForPurchase;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class UiHelper {

    /**
     * Picks one of two messages from the gap between the total and the remaining quota. The
     * dialog's one button only dismisses it.
     */
    public static void showQuotaNotEnoughDialog(final Activity activity,
                                                int totalQuota,
                                                int remainingQuota) {

        // A null or finishing activity cannot host a dialog window, so the method returns without
        // showing anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Example: total 500 and remaining 250 give 250, which is 200 or more, so the "enable"
        // text is filled with 500 and 250. With remaining 400 the gap is 100, so the "disable"
        // text is used and only 500 is filled in.
        int freeRemain = totalQuota- remainingQuota;
        String msg = "" ;
        if(freeRemain >= 200){
            msg = activity.getString(R.string.pay_google_play_quota_not_enough_enable,
                    totalQuota,
                    freeRemain);
        } else {
            msg = activity.getString(R.string.pay_google_play_quota_not_enough_disable,
                    totalQuota);
        }

        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.info),
                msg,
                activity.getString(R.string.pay_google_play_quota_not_enough_note),
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Counts the dialog as shown, then offers a single contact button. The dialog cannot be
     * cancelled with back or an outside tap.
     */
    public static void showDeliverFailedDialog(final Activity activity, String developerPayload) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        GooglePlayBillingTracker.INSTANCE.trackDeliverFailedDialogShow();
        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.deliver_failed_des_feedback),
                null,
                activity.getString(R.string.contact_us_key),
                (dialog, which) -> {
                    // Dismisses first, then opens feedback with the "Purchase Numbers" label and
                    // the developer payload appended.
                    dialog.dismiss();
                    FeedbackForMoreActivity.launch(activity, "Purchase Numbers", "", "DeveloperPayload: "+developerPayload);
                }).setCancelable(false);
    }

    /**
     * Plain notice that credits were not delivered; OK only dismisses.
     */
    public static void showCreditsDeliverFailedDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.info),
                activity.getString(R.string.pay_google_play_deliver_failed),
                null,
                activity.getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Plain warning that consuming the purchase failed; OK only dismisses.
     */
    public static void showConsumePurchaseFailedDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.pay_google_play_consume_failed),
                null,
                activity.getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * The reason text is formatted into the error message. The only button is labelled cancel and
     * just dismisses.
     */
    public static void showPurchaseFailedDialog(final Activity activity, String reason) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.error),
                activity.getString(R.string.pay_google_play_fail, reason),
                null,
                activity.getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Two-button pending-payment warning that cannot be cancelled. OK only records the click and
     * dismisses. Contact us records its click, dismisses, and opens feedback under "Purchase
     * Credits" with the payload.
     */
    public static void showDeliverPendingDialog(Activity activity, String developerPayload){
        if (activity == null || activity.isFinishing()) {
            return;
        }

        GooglePlayBillingTracker.INSTANCE.trackGpPendingDialogShow();
        CustomDialog.createTwoButtonDialog(
                activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.google_play_error_pending_tip_conent),
                null,
                activity.getString(R.string.ok),
                (dialog, which) -> {
                    GooglePlayBillingTracker.INSTANCE.trackGpPendingDialogOkClick();
                    dialog.dismiss();
                },
                DTApplication.getInstance().getApplicationContext().getString(R.string.contact_us_key),
                (dialog, which) -> {
                    GooglePlayBillingTracker.INSTANCE.trackGpPendingDialogContactUsClick();
                    dialog.dismiss();
                    FeedbackForMoreActivity.launch(activity, "Purchase Credits", "", "DeveloperPayload: " + developerPayload);
                }).setCancelable(false);
    }

    /**
     * Finds its own host from the application's current activity rather than taking one as an
     * argument. Yes stores purchaseSecret as confirmed in purchase preferences and posts a
     * MessageChatRefreshEvent on the default EventBus. No opens feedback. This dialog stays
     * cancelable, so closing it with back records neither answer.
     */
    public static void showGooglePlayPendingTransactionIsCompletedDialog(String purchaseSecret, String developerPayload) {
        Activity activity = DTApplication.getInstance().getCurrentActivity();

        //App in background, do not show dialog
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        TZLog.i("GPBillingUI", "GP Pending, showGooglePlayPendingTransactionIsCompletedDialog");
        CustomDialog.createTwoButtonDialog(
                activity,
                activity.getString(R.string.warning),
                DTApplication.getInstance().getApplicationContext().getString(R.string.transaction_completed_tip),
                null,
                activity.getString(R.string.yes),
                (dialog, which) -> {
                    GooglePlayBillingTracker.INSTANCE.trackGpPendingDialogYesClick();
                    SharedPreferencesUtilForPurchase.setGooglePlayPendingSecretHasClickYes(purchaseSecret);
                    dialog.dismiss();
                    EventBus.getDefault().post(new MessageChatRefreshEvent());
                },
                activity.getString(R.string.no),
                (dialog, which) -> {
                    GooglePlayBillingTracker.INSTANCE.trackGpPendingDialogNoClick();
                    dialog.dismiss();
                    FeedbackForMoreActivity.launch(activity, "Purchase Credits", "", "DeveloperPayload: " + developerPayload);
                });
    }

    /**
     * Shown when creating the order fails.
     */
    public static void showOrderCreateFailedToast() {
        ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.pay_google_play_create_order_error));
    }

    /**
     * A different message string from the order-create error toast above.
     */
    public static void showToastWhenRejectOrInBlackList() {
        ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.pay_google_play_create_order_failed));
    }

    /**
     * Two-button dialog that cannot be cancelled. The caller's negativeOnClick is bound to the
     * retry button, not to contact us.
     */
    public static void showDeliverFailedDialogWithRetry(Activity activity, String developerPayload, DialogInterface.OnClickListener negativeOnClick) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        GooglePlayBillingTracker.INSTANCE.trackDeliverFailedWithRetryDialogShow();
        CustomDialog.createTwoButtonDialog(
                activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.deliver_failed_des_redo),
                null,
                activity.getString(R.string.dialog_disconnected_retry),
                (dialog, which) -> {
                    // The caller's listener runs before tracking and dismissal, so it receives the
                    // dialog while it is still showing.
                    negativeOnClick.onClick(dialog, which);
                    GooglePlayBillingTracker.INSTANCE.trackRetryClick();
                    dialog.dismiss();
                },
                activity.getString(R.string.contact_us_key),
                (dialog, which) -> {
                    // Unlike retry, contact us does not dismiss the dialog before opening
                    // feedback.
                    GooglePlayBillingTracker.INSTANCE.trackContactUsClick();
                    FeedbackForMoreActivity.launch(activity, "Purchase Numbers", "", "DeveloperPayload: " + developerPayload);
                }).setCancelable(false);
    }

    /**
     * The success toast appears only when needDeliver is false; true shows nothing.
     */
    public static void showDeliverSuccessToast(boolean needDeliver) {
        if (!needDeliver) {
            ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.pay_google_play_deliver_succeed));
        }
    }

    public static void showNetworkErrorToast() {
        ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.network_error_text));
    }

    public static void showTimeOutToast() {
        ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.operation_not_allowed_network_poor));
    }

    /**
     * Error dialog for a purchase found to be invalid; its cancel button only dismisses.
     */
    public static void showInvalidPurchaseDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.error),
                activity.getString(R.string.more_get_credits_error_invalid),
                null,
                activity.getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * The failure toast appears only when isDeliverSuccess is false.
     */
    public static void showPurchaseFailedToast(boolean isDeliverSuccess) {
        if (!isDeliverSuccess) {
            ToastUtil.showMessage(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.private_number_pay_result_failed));
        }
    }
}
