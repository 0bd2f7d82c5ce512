/*
 * Shows a call-quality feedback dialog for an internet-to-PSTN call. It shows only when no
 * overlay-permission dialog is due and the app is in the foreground. The call must be set through
 * setCall before showing. showDialog delegates here with no dismiss listener. After the dialog
 * appears, the account's registered flag is set and a close-related preference is saved, but only
 * if the account was not already registered.
 */
package app.dialog2;

import app.dialog.OverlayPermissionDialog;

import android.app.Activity;
import android.content.DialogInterface;

import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.dialog.CallQualityFeedbackDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;

public class CallQualityDialogTask implements DialogShower {

    public InternetPstnCall call;
    public boolean showClose;

    public CallQualityDialogTask(boolean showClose) {
        this.showClose = showClose;
    }

    public void setCall(InternetPstnCall call) {
        this.call = call;
    }


    public void showWithDismissListener(Activity activity, DialogInterface.OnDismissListener liner) {
        if (!OverlayPermissionDialog.shouldShowOverlayDialog() && !DTApplication.getInstance().isAppInBackground()) {
            if (activity == null) {
                return;
            }

            // The third argument is 1 here, alongside a PSTN session, while
            // CallQualityFeedbackTask passes 2 with free-call info.
            CallQualityFeedbackDialog c = new CallQualityFeedbackDialog(activity, R.style.dialog_new, 1);
            c.setPstnSession(call);
            c.setCanceledOnTouchOutside(false);
            // When showClose is false, back-button behaviour is left at the dialog's default.
            if (showClose) {
                c.setDismissOnBack(true);
            }
            c.show();
            // Attached after show(); the listener is null when reached through showDialog.
            c.setOnDismissCallback(liner);
            if (!AccountManager2.getInstance().isRegistered()) {
                AccountManager2.getInstance().setRegistered(true);
                SharedPreferencesUtil.SaveIsNeedShowClose();
            }
        }
    }

    @Override
    public void showDialog(Activity activity) {
        showWithDismissListener(activity, null);
    }
}
