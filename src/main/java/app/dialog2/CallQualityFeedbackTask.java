/*
 * Shows the call-quality feedback dialog for a free call, using connection info set through
 * setCallInfo. It runs only when no overlay-permission dialog is due and the app is in the
 * foreground, and takes no dismiss listener. Like CallQualityDialogTask, it marks the account
 * registered and saves the close preference once.
 */
package app.dialog2;

import app.dialog.OverlayPermissionDialog;

import android.app.Activity;

import me.core.app.im.call.FreeCallConnectionInfo;
import me.core.app.im.dialog.CallQualityFeedbackDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;

public class CallQualityFeedbackTask implements DialogShower {

    public FreeCallConnectionInfo callInfo;
    public boolean showCloseOption;

    public CallQualityFeedbackTask(boolean showCloseOption) {
        this.showCloseOption = showCloseOption;
    }

    public void setCallInfo(FreeCallConnectionInfo callInfo) {
        this.callInfo = callInfo;
    }

    @Override
    public void showDialog(Activity activity) {
        if (!OverlayPermissionDialog.shouldShowOverlayDialog() && !DTApplication.getInstance().isAppInBackground()) {
            if (activity == null) {
                return;
            }

            // Passes 2 with free-call info, where CallQualityDialogTask passes 1 with a PSTN
            // session.
            CallQualityFeedbackDialog c = new CallQualityFeedbackDialog(activity, R.style.dialog_new, 2);
            c.setFreeCallInfo(callInfo);
            c.setCanceledOnTouchOutside(false);
            if (showCloseOption) {
                c.setDismissOnBack(true);
            }
            c.show();
            if (!AccountManager2.getInstance().isRegistered()) {
                AccountManager2.getInstance().setRegistered(true);
                SharedPreferencesUtil.SaveIsNeedShowClose();
            }
        }
    }
}
