/*
 * Validates email address strings with regular expressions, and shows a one-button warning dialog
 * when an address is rejected. The two Check methods combine both steps: they return the validity
 * result and show a warning on failure, one quoting the address and one using a fixed message.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.regex.Pattern;

import app.dialog.CustomDialog;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class EmailUtil {

    /**
     * The warning quotes the rejected address back to the user.
     */
    public static boolean CheckIsValidEmail(final String strEmail, final Activity context) {

        if (EmailUtil.isValidateEmail(strEmail)) {
            return true;
        } else {
            EmailUtil.DialogWarningInvalidEmailAddress(strEmail, context);
            return false;
        }
    }

    /**
     * Same check as above, but the warning uses a fixed message without the address.
     */
    public static boolean CheckIsValidEmailAddress(final String strEmail, final Activity context) {

        if (EmailUtil.isValidateEmail(strEmail)) {
            return true;
        } else {
            EmailUtil.DialogWarningInvalidEmailAddress(context);
            return false;
        }
    }

    /**
     * No dialog is shown while the app is in the background or without an Activity to host it.
     */
    public static void DialogWarningInvalidEmailAddress(final String strEmail, final Activity context) {
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        if (context == null) {
            return;
        }
        String titleText = context.getResources().getString(R.string.contact_find_email_warning_tile);

        String strMsg = context.getResources().getString(R.string.contact_find_email_warning_content);
        // The string resource is expected to contain a format placeholder for the address.
        String contentText = String.format(strMsg, strEmail);

        String buttonRightText = context.getResources().getString(R.string.ok);
        DialogInterface.OnClickListener buttonRightClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        CustomDialog.createOneButtonDialog(context, titleText, contentText, null,
                buttonRightText, buttonRightClickListener);
    }

    public static boolean isValidateEmail(String emails) {
        Boolean isValid = false;
        // Each part is alphanumeric runs joined by single -, +, . or _ characters, and the domain
        // needs at least one dot.
        String strPattern = "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*";
        if (emails.length() > 100) {
            return false;
        }
        try {
            Pattern email = Pattern.compile(strPattern);
            isValid = email.matcher(emails).matches();
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Same local-part rule as isValidateEmail, but the domain must be exactly gmail.com, in
     * lowercase.
     */
    public static boolean isValidateGmail(String emails) {
        Boolean isValid = false;
        String strPattern = "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@gmail\\.com";
        if (emails.length() > 100) {
            return false;
        }
        try {
            Pattern email = Pattern.compile(strPattern);
            isValid = email.matcher(emails).matches();
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Overload without the address; used by CheckIsValidEmailAddress.
     */
    public static void DialogWarningInvalidEmailAddress(final Activity context) {
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        if (context == null) {
            return;
        }
        String titleText = context.getResources().getString(R.string.contact_find_email_warning_tile);

        String contentText = context.getResources().getString(R.string.facebook_email_invalid);

        String buttonRightText = context.getResources().getString(R.string.ok);
        DialogInterface.OnClickListener buttonRightClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        CustomDialog.createOneButtonDialog(context, titleText, contentText, null,
                buttonRightText, buttonRightClickListener);
    }

}
