/*
 * Shows the call-recording dialogs through CustomDialog, either on the activity passed in or on
 * the application's current activity. Every dialog method returns without showing anything when
 * the app is in the background or it has no context. Most are one-button notices that only dismiss
 * themselves. The recording flow moves between showCostDialog and showFirstClickDialog: the cost
 * dialog's disclaimer link opens the first-click dialog, and that dialog's cancel button reopens
 * the cost dialog. The recording buttons in both dialogs run the same steps, ending in
 * CallRecordingControl.startRecording. createLinkSpan builds the clickable disclaimer text used by
 * the cost dialog.
 */
package callrecording;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.call.DTCall;
import me.core.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;

public abstract class CallRecordingDialogs {
    /**
     * Gets its context from DTApplication's current activity rather than from a parameter, so it
     * can be called where no screen reference is available.
     */
    public static void showPushExpireDialog()  {

        final Context context = DTApplication.getInstance().getCurrentActivity();
        // The null check must stay ahead of the getString calls below, which would otherwise
        // throw.
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(context,
                context.getString(R.string.info),
                context.getString(R.string.call_recordings_push_expire),
                null,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Same pattern as the push-expire dialog, but it uses the shared error title with a
     * delete-specific message.
     */
    public static void showDeleteErrorDialog()  {

        final Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(context,
                context.getString(R.string.more_gift_dialog_error),
                context.getString(R.string.more_gift_dialog_error_delete),
                null,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * The call must be non-null: the recording button dereferences it. The first button uses the
     * cancel label but does not just close the dialog. It dismisses this dialog and reopens the
     * cost dialog.
     */
    public static void showFirstClickDialog(final Activity activity, final DTCall call)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createTwoButtonDialog(activity,
                activity.getString(R.string.record_first_click_dialog_title),
                activity.getString(R.string.record_first_click_dialog_text),
                null,
                activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        // Going back through showCostDialog sets the force-login and can-recording
                        // flags again.
                        showCostDialog(activity, call);
                    }
                }, activity.getString(R.string.recording),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        // This sequence matches the positive button in showCostDialog step for
                        // step, so a change to one should be made to the other too.
                        AccountManager2.getInstance().setAdVerified(true);
                        SharedPreferencesUtil.setShowNewCallRecordingRateTip(true);
                        DTApplication.getInstance().sendBroadcast(new Intent(
                                BroadcastAction.DISMISS_CALL_RECORDING_FEATURE_FLAG));
                        call.setPendingPostCall(true);
                        DTApplication.getInstance().sendBroadcast(new Intent(
                                BroadcastAction.CALL_RECORDING_START));
                        CallRecordingControl.startRecording(call);
                    }
                });
    }

    /**
     * Uses the current activity as its context, like the delete and push-expire dialogs.
     */
    public static void showForwardFailedDialog()  {

        final Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(context,
                context.getString(R.string.more_gift_dialog_error),
                context.getString(R.string.record_dialog_forward_failed_text),
                null,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Shown once a recording has been forwarded; its OK button only dismisses.
     */
    public static void showForwardedDialog()  {

        final Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(context,
                context.getString(R.string.info),
                context.getString(R.string.record_dialog_forwarded_text),
                null,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Unlike the forwarded and forward-failed dialogs, this one takes an explicit activity and
     * does not look up the current one.
     */
    public static void showForwardingDialog(Activity activity)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.info),
                activity.getString(R.string.record_dialog_forwarding_text),
                null,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * The cancel button only dismisses. The second button dismisses and then starts
     * GetCreditsActivity from the given activity.
     */
    public static void showLowBalanceDialog(final Activity activity)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createTwoButtonDialog(activity,
                activity.getString(R.string.record_dialog_low_balance_title),
                activity.getString(R.string.record_dialog_low_balance_text),
                null,
                activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }, activity.getString(R.string.record_dialog_add_credits),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        // The intent is built on the passed activity, so the credits screen opens
                        // on top of the screen that showed the dialog.
                        final Intent intent = new Intent(activity, GetCreditsActivity.class);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * Error notice for a failed purchase; it uses the shared error title.
     */
    public static void showBuyErrorDialog(Activity activity)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.more_gift_dialog_error),
                activity.getString(R.string.record_buy_error_text),
                null,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Confirmation notice for a successful purchase; OK only dismisses.
     */
    public static void showBuyOkDialog(Activity activity)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.info),
                activity.getString(R.string.record_buy_ok_text),
                null,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * The credits string is passed as the format argument of the purchase message, so it appears
     * in the text exactly as given. The recordId identifies the recording sent in the buy command.
     */
    public static void showPurchaseDialog(final Activity activity,
                                          final String credits,
                                          final String recordId)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        CustomDialog.createTwoButtonDialog(activity,
                activity.getString(R.string.record_dialog_purchase_title),
                activity.getString(R.string.record_dialog_purchase_text, credits),
                null,
                activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int arg1) {
                        dlg.dismiss();
                    }
                }, activity.getString(R.string.record_dialog_purchase),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int arg1) {
                        dlg.dismiss();
                        // On confirm, the analytics event is sent first, then the buy command is
                        // issued. The deducted-credits secretary entry is created right after the
                        // command is sent, without waiting for any result.
                        GaTracker.getInstance().sendEvent(
                                "call_recordings",
                                "call_recordings_buy_record",
                                null, 0L);
                        DTBuyUserCallRecordingCmd tpCmd = new DTBuyUserCallRecordingCmd();
                        tpCmd.recordID = recordId;
                        TpClient.getInstance().buyUserCallRecording(tpCmd);
                        UtilSecretary.createSecretaryForDeductedCredits(recordId, credits,
                                10023);
                    }
                });
    }

    /**
     * The force-login and can-recording flags are set as soon as the dialog is shown, before the
     * user chooses. Cancelling therefore leaves them set.
     */
    public static void showCostDialog(final Activity activity, final DTCall call)  {

        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        AccountManager2.getInstance().setForceLogin(true);
        SharedPreferencesUtil.saveCanRecording(true);
        // The layout must contain the toggle and disclaimer text views; if either lookup returns
        // null, the setup below throws.
        View contentView = View.inflate(activity, R.layout.dialog_call_record_cost, null);
        final ToggleButton checkboxBtn = (ToggleButton) contentView.findViewById(
                R.id.disclaimer_call_recording_tb);
        TextView confirmTextView = (TextView) contentView.findViewById(
                R.id.disclaimer_call_recording_text);
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(activity);
        dialogBuilder.setCustomView(contentView);

        // Cancel only closes the dialog and broadcasts the feature-flag dismissal; recording is
        // not started.
        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DTApplication.getInstance().sendBroadcast(new Intent(
                                BroadcastAction.DISMISS_CALL_RECORDING_FEATURE_FLAG));
                    }
                });

        dialogBuilder.setPositiveButton(activity.getString(R.string.recording),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int which) {
                        // The dismiss is skipped while the activity is finishing, but the
                        // recording steps below still run.
                        if (!activity.isFinishing()) dlg.dismiss();
                        AccountManager2.getInstance().setAdVerified(true);
                        SharedPreferencesUtil.setShowNewCallRecordingRateTip(true);
                        DTApplication.getInstance().sendBroadcast(new Intent(
                                BroadcastAction.DISMISS_CALL_RECORDING_FEATURE_FLAG));
                        call.setPendingPostCall(true);
                        DTApplication.getInstance().sendBroadcast(new Intent(
                                BroadcastAction.CALL_RECORDING_START));
                        CallRecordingControl.startRecording(call);
                    }
                });

        // The dialog is created and shown before the link span is built, because the span's click
        // handler captures this instance to dismiss it.
        final CustomDialog dialog = dialogBuilder.createAndShow();
        // A touch outside the dialog does not close it, so it is left through its buttons or the
        // disclaimer link.
        dialog.setCanceledOnTouchOutside(false);


        // Only the link substring inside the disclaimer text is clickable. Tapping it closes this
        // dialog and opens the first-click dialog for the same call.
        confirmTextView.setText(createLinkSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        dialog.dismiss();
                        showFirstClickDialog(activity, call);
                    }
                },
                activity.getResources().getString(R.string.disclaimer_of_call_recording),
                activity.getResources().getString(R.string.disclaimer_of_call_recording_link)));

        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        confirmTextView.setMovementMethod(LinkMovementMethod.getInstance());


        // The toggle is checked before the listener is attached, so setup does not trigger the
        // listener. The positive button starts enabled with its default colour.
        checkboxBtn.setChecked(true);
        checkboxBtn.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking disables the positive button and greys its text. Checking
                        // again re-enables it and restores the theme blue, so recording can start
                        // only while the disclaimer is accepted.
                        if (isChecked) {
                            dialogBuilder.getPositiveButton().setEnabled(true);
                            dialogBuilder.getPositiveButton().setTextColor(
                                    activity.getResources().getColor(R.color.app_theme_base_blue));
                        } else {
                            dialogBuilder.getPositiveButton().setEnabled(false);
                            dialogBuilder.getPositiveButton().setTextColor(Color.GRAY);
                        }
                    }
                });
    }

    /**
     * Only the first occurrence of ClickContent is made clickable. For example, with content "Read
     * the terms here" and ClickContent "terms", indexOf gives 9 and the end is 9 + 5 = 14, so the
     * span covers characters 9 to 13. If the substring is absent, the plain text is returned with
     * no span.
     */
    public static SpannableString createLinkSpan(ClickableSpan clickableSpan, String content, String ClickContent) {
        SpannableString spannableString = new SpannableString(content);
        if (content.contains(ClickContent)) {
            int startIndex = content.indexOf(ClickContent);
            int endIndex = startIndex + ClickContent.length();
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击式样
        }
        return spannableString;
    }

}
