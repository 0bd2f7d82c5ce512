/*
 * Shows the offer-wall follow-up messages to the user: a floating "good job" window after a
 * reward, and in-activity dialogs to confirm completion, prompt a restart, or confirm giving up an
 * offer. The button handlers either just dismiss, reopen the offer through SuperOfferwallMgr, or
 * open the credits screen. The three Activity dialog methods do nothing while the app is in the
 * background or when no Activity is given.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import app.floatwindow.FloatWindowBigView;
import app.floatwindow.FloatWindowManager;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MoreOffersAndSurveysActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class DialogUtilSponsorpay {

    /**
     * Uses a floating window instead of an Activity dialog, so any Context works here; adType is
     * only logged.
     */
    public static void ShowDialogForGoodJob(final Context context, String strAmount, int adType) {
        TZLog.d("WindowManager", "ShowDialogForGoodJob...balance=" + strAmount + " adType = " + adType);
        if (context != null) {
            // Trims trailing zeros from the amount text: "12.00" becomes "12", "5.0" becomes "5",
            // and "3.50" stays unchanged.
            if (strAmount.endsWith(".00")) {
                strAmount = strAmount.substring(0, strAmount.length() - 3);
            } else if (strAmount.endsWith(".0")) {
                strAmount = strAmount.substring(0, strAmount.length() - 2);
            }

            String titleText = context.getResources().getString(R.string.sponsorpay_offer_done_dialog_title);
            String contentText = context.getResources().getString(R.string.sponsorpay_offer_done_dialog_text, strAmount);
            String buttonText = context.getResources().getString(R.string.ok);
            View.OnClickListener buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is removed by the same identifier the floating window is
                    // registered under, then the click is recorded in analytics.
                    FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigView");
                    GaTracker.getInstance().sendRoutedEvent("super_offerwall", "sow_complete_dialog_click_ok", "", 0L);
                    // When the current screen is MoreOffersAndSurveysActivity, the user stays
                    // there; otherwise the credits screen opens.
                    if (((DTApplication.getInstance().getCurrentActivity()) instanceof MoreOffersAndSurveysActivity)) {
                        return;
                    } else {
                        Intent intent = new Intent(context, GetCreditsActivity.class);
                        // Required by Android when starting an Activity from a Context that may
                        // not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            };

            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "sow_complete_dialog_show", "", 0L);

            FloatWindowBigView largeWindow = new FloatWindowBigView(titleText, contentText,
                    buttonText, buttonClickListener);
            FloatWindowManager.getInstance().showWindow(largeWindow);
        }
    }

    /**
     * adType 1 selects the offer wording; any other value selects the survey wording.
     */
    public static void ShowDialogForOfferCompleted(final Activity context, int adType) {
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        if (context == null) {
            return;
        }
        String titleText = context.getResources().getString(R.string.sponsorpay_title_completed);

        String contentText = "";
        if (adType == 1) {
            contentText = context.getResources().getString(R.string.sponsorpay_balance_no_changed_dialog_text1_dialog_text);
        } else {
            contentText = context.getResources().getString(
                    R.string.sponsorpay_balance_no_changed_survey_dialog_text1_dialog_text);
        }

        // Null left text makes this a single OK button that only dismisses.
        String buttonLeftText = null;
        String buttonRightText = context.getResources().getString(R.string.ok);
        DialogInterface.OnClickListener buttonRightClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        CustomDialog.createOneButtonDialog(context, titleText, contentText,
                buttonLeftText, buttonRightText, buttonRightClickListener);
    }

    /**
     * Continue dismisses the dialog and, when an offer is given, hands it back to
     * SuperOfferwallMgr so the user can start it again.
     */
    public static void ShowDialogForRestartOffer(final Activity context, int adType, final DTSuperOfferWallObject offerItem) {
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        if (context == null) {
            return;
        }
        String titleText = context.getResources().getString(R.string.sponsorpay_title_restart);
        String contentText = "";
        if (adType == 1) {
            contentText = context.getResources().getString(R.string.sponsorpay_balance_no_changed_dialog_text23_dialog_text);
        } else {
            contentText = context.getResources().getString(
                    R.string.sponsorpay_balance_no_changed_survey_dialog_text2_dialog_text);
        }

        String buttonRightText = context.getResources().getString(R.string.btn_continue);
        DialogInterface.OnClickListener buttonRightClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (offerItem != null) {
                    SuperOfferwallMgr.getInstance().handleUserClickedOffer(context, offerItem);
                }
            }
        };

        CustomDialog.createOneButtonDialog(context, titleText, contentText, null,
                buttonRightText, buttonRightClickListener);
    }

    /**
     * Two buttons: the left one reopens the given offer, the right one only dismisses.
     */
    public static void showDialogForDeleteTips(final Activity context, final DTSuperOfferWallObject offerItem) {
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        if (context == null) {
            return;
        }

        String titleText = context.getResources().getString(R.string.sponsorpay_title_completed);
        String contentText = context.getResources().getString(
                R.string.sponsorpay_balance_no_changed_dialog_give_up_delete_txt);

        String buttonLeftText = context.getResources().getString(R.string.remind_page_action_download);
        DialogInterface.OnClickListener buttonLeftClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if (offerItem != null) {
                    SuperOfferwallMgr.getInstance().handleUserClickedOffer(context, offerItem);
                }
            }
        };

        String buttonRightText = context.getResources().getString(R.string.remind_page_cancel);

        DialogInterface.OnClickListener buttonRightClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        CustomDialog.createTwoButtonDialog(context, titleText, contentText, null,
                buttonLeftText, buttonLeftClickListener,
                buttonRightText, buttonRightClickListener);
    }
}
