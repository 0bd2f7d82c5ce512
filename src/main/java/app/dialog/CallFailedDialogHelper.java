/*
 * Shows a failure alert for a call to phoneNumber, with one OK button that only dismisses it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import me.elrania.app.im.core.R;

public abstract class CallFailedDialogHelper {

    public static void showCallFailedDialog(Activity activity, String phoneNumber) {
        String content = activity.getString(R.string.keypad_call_failed_text, phoneNumber);
        // phoneNumber must be non-null because equals is called on it. This exact string replaces
        // the formatted failure text with the invalid-number message.
        if (phoneNumber.equals("99999999999")) {
            content = activity.getString(R.string.call_failed_invalid_number);
        }

        Dialog dialog = CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.keypad_call_failed_title),
                content,
                null,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // When a dialog comes back, blocking the back key and outside touches leaves OK as the
        // only way to close it.
        if (null != dialog) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
