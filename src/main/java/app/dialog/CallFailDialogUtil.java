/*
 * Static helpers that show dialogs after a call fails or a number is wrong. showCallFailDialog
 * reads saved preference flags so that each of its two dialogs appears at most once. One dialog is
 * for users with no pending ad info and no private phone numbers (logged as unbound), and the
 * other is for the rest. Once the unbound dialog has been shown, the bound one is never shown.
 * While the app is in the background or a CallActivity is current, the dialog is wrapped in a
 * DialogShower and enqueued with DialogManager instead of being shown at once. The other two
 * helpers show a one-button notice and do nothing while the app is in the background.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.dialog2.DialogManager;
import app.dialog2.DialogShower;

import app.stats.GaTracker;

import me.core.app.im.activity.CallActivity;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Abstract and made only of static methods, so it is used without an instance.
 */
public abstract class CallFailDialogUtil {

    /**
     * Does nothing when the app is in the background or the activity is null.
     */
    public static void showNoAreaCodeDialog(final Activity activity) {
        if(DTApplication.getInstance().isAppInBackground()){
            return;
        }
        if (activity != null) {
            CustomDialog.createOneButtonDialog(
                    activity,
                    activity.getString(R.string.keypad_no_area_code_dialog_title),
                    activity.getString(R.string.keypad_no_area_code_dialog_content),
                    null,
                    activity.getString(R.string.ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 
     * @param phoneNumbber
     * @return TRUE : show dialog;False: not show dialog
     */
    public static boolean showCallFailDialog(final String phoneNumbber) {
        // With no current activity it returns false before any preference flag is read or saved.
        final Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return false;
        }
        // The first failed call is recorded once, whichever dialog follows.
        if (!SharedPreferencesUtil.isRecordedFirstStartPstnCall()) {
            SharedPreferencesUtil.saveRecordedFirstStartPstnCall();
            GaTracker.getInstance().sendRoutedEvent("user_first_login", "first_pstn_call_fail", null, 0L);
        }
        if (!AccountManager2.getInstance().hasPendingAdInfo()
                && !PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            TZLog.i("CreditDialogUtil", "User unbind and not has private phone number");
            // The unbound dialog was already shown, so the method returns false and shows nothing.
            if(SharedPreferencesUtil.isShowedCallFailDialogUnBind()){
                return false;
            } else {
                // The flag is saved before the dialog is shown or queued, so a queued dialog that
                // never appears still counts as shown.
                SharedPreferencesUtil.saveShowedCallFailDialogUnbind();
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "why_call_failed_dialog_show", null, 0L);
                DialogShower dialogShower = new DialogShower() {
                    
                    @Override
                    public void showDialog(final Activity activity) {
                        // Strings come from currentActivity's resources, while the dialog is built
                        // on the activity handed to showDialog; when queued, these can be
                        // different activities.
                        CustomDialog.createOneButtonDialog(
                                activity,
                                currentActivity.getResources().getString(R.string.why_call_failed),
                                currentActivity.getResources().getString(R.string.why_call_failed_tips),
                                null,
                                currentActivity.getResources().getString(R.string.link),

                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                
                                NewProfileActivity.start(activity);
                                GaTracker.getInstance().sendRoutedEvent("user_first_login", "why_call_failed_dialog_show_click", null,
                                        0L);
                            }
                        });
                    }
                };
                // In the background, or over a call screen, the dialog waits in DialogManager's
                // queue instead of being shown now.
                if(DTApplication.getInstance().isAppInBackground() || currentActivity instanceof CallActivity){
                    DialogManager.getInstance().enqueue(dialogShower);
                } else {
                    dialogShower.showDialog(currentActivity);
                }
            }

        } else {
            TZLog.i("CreditDialogUtil", "User has been bind");
            // Either flag blocks this dialog. A user who has already seen the unbound dialog never
            // gets the bound one, even after binding.
            if (SharedPreferencesUtil.isShowedCallFailDialogBinded() || SharedPreferencesUtil.isShowedCallFailDialogUnBind()) {
                return false;
            } else {
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "call_failed_dialog_show", null, 0L);
                SharedPreferencesUtil.saveShowedCallFailDialogBinded();
                // A final local copy of the number is needed because the anonymous listener below
                // captures it.
                final String phoneNumber = phoneNumbber;
                DialogShower dialogShower = new DialogShower() {
                    
                    @Override
                    public void showDialog(final Activity activity) {
                        CustomDialog.createTwoButtonDialog(
                                activity,
                                currentActivity.getResources().getString(R.string.call_again),
                                currentActivity.getResources().getString(R.string.call_again_tips), 
                                null,
                                currentActivity.getResources().getString(R.string.cancel),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        GaTracker.getInstance().sendRoutedEvent("user_first_login", "call_failed_dialog_cancel", null, 0L);
                                    }
                                }, currentActivity.getResources().getString(R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GaTracker.getInstance().sendRoutedEvent("user_first_login", "call_failed_dialog_call_again", null, 0L);
                                        dialog.dismiss();
                                        
                                        // The cheap call to the same number is handed to
                                        // ensureCallPrivilege as a Runnable instead of being
                                        // started directly.
                                        CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                CallStarter.startCheapCall(activity, phoneNumber, null);
                                            }
                                        });
                                    }
                                });
                    }
                };
                if(DTApplication.getInstance().isAppInBackground() || currentActivity instanceof CallActivity){
                    DialogManager.getInstance().enqueue(dialogShower);
                } else {
                    dialogShower.showDialog(currentActivity);
                }
                return true;
            }
        }
        // Reached after the unbound dialog is shown or queued, so that branch also reports true.
        return true;
    }
    

    
    /**
     * A null activity falls back to the application's current activity; if both are null nothing
     * is shown. The number is placed into the formatted content string.
     */
    public static void showWrongNumberDialog(Activity activity, String number) {
        
        if(DTApplication.getInstance().isAppInBackground()){
            return ;
        }
        Context context = activity;
        if(context == null){
            context = DTApplication.getInstance().getCurrentActivity();
        }
        if (context != null) {
            Dialog dialog = CustomDialog.createOneButtonDialog(
                    context,
                    context.getString(R.string.keypad_wrong_number_dialog_title),
                    context.getString(R.string.keypad_wrong_number_dialog_content, number),
                    null,
                    context.getString(R.string.ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Not cancelable by back key or outside touch, so only the OK button closes it.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

        }
    }
}
