/*
 * Asks the user whether to upload system contacts, and gives a second chance if they decline. The
 * first prompt has two buttons. OK enables contact upload and runs the optional callback. Cancel
 * logs an event and opens a warning dialog with three buttons: cancel for good, enable after all,
 * or read the privacy help page. openWebView is the shared helper that opens that help page in
 * WebViewActivity.
 */
package app.contacts2;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apptype.UrlConstants;
import app.stats.GaTracker;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.dialog.WarningLinkPhoneNumberCancel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;

public abstract class ContactPermissionDialogs {
    /**
     * Puts the title string resource id, the URL and two boolean flags into the extras. It starts
     * the activity for a result with request code 4021, so the calling activity's onActivityResult
     * gets that code when the page closes.
     */
    public static void openWebView(Activity ctx, String url, int strId) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", strId);
        bundle.putString("URL", url);
        bundle.putBoolean("isContact", true);
        bundle.putBoolean("need_place_host", true);
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, 4021);
    }

    public static void showUploadContactsDialog(final Activity ctx, final Runnable cb) {
        // When the app is in the background or there is no activity, the method does nothing at
        // all: no dialog is shown and cb never runs.
        if (DTApplication.getInstance().isAppInBackground() ||  ctx == null) {
            return;
        }
        // The negative label and its listener are passed before the positive ones, so the first
        // listener below handles Cancel and the second handles OK.
        CustomDialog.createTwoButtonDialog(
                ctx,
                ctx.getResources().getString(R.string.main_first_dialog_find),
                ctx.getResources().getString(R.string.main_first_dialog_find_text),
                null,
                ctx.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining does not end the flow. The first dialog is dismissed and the
                        // warning dialog replaces it, and the same event is sent again if the user
                        // then confirms the cancel.
                        GaTracker.getInstance().sendEvent("friend", "upload_system_contacts_notallowed", null, 0L);
                        dialog.dismiss();
                        final WarningLinkPhoneNumberCancel dialogCancel = new WarningLinkPhoneNumberCancel(ctx, R.style.dialog);
                        dialogCancel.show();
                        dialogCancel.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GaTracker.getInstance().sendEvent("friend", "upload_system_contacts_notallowed", null, 0L);
                                // A final refusal marks contacts as downloaded and records that
                                // the user acted on the prompt. cb is not run on this path.
                                AccountManager2.getInstance().setDownloaded(true);
                                SharedPreferencesUtil.SaveTakenActionOnAskUploadSystemContacts(true);
                                dialogCancel.dismiss();
                            }
                        });
                        dialogCancel.getOkButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Enabling from the warning dialog matches the first dialog's OK:
                                // upload is enabled first, then the optional callback runs.
                                ContactManager.enableContactUpload(ctx);
                                dialogCancel.dismiss();
                                if (cb != null) {
                                    cb.run();
                                }
                            }
                        });
                        dialogCancel.getPrivacyButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogCancel.dismiss();
                                // The warning dialog is dismissed before the help page opens, so
                                // returning from the web view shows neither dialog and cb is not
                                // run.
                                ContactPermissionDialogs.openWebView(ctx, UrlConstants.PRIVACY_HELP_URL, R.string.more_help_about_privacy);
                            }
                        });
                    }
                },
                ctx.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The upload is enabled before cb runs, so the callback can rely on it
                        // already being on.
                        ContactManager.enableContactUpload(ctx);
                        if (cb != null) {
                            cb.run();
                        }
                    }
                }
        );
    }
}
