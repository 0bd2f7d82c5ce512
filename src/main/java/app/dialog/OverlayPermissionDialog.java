/*
 * Decides when to show a non-cancelable prompt for the overlay permission and keeps the last shown
 * instance in a static field, so other code can check or close it. Two triggers exist: after a
 * call ends, at most once per install, and from history, at most once per day. Both skip the
 * prompt when the permission is held, when no current activity exists, or when that activity is a
 * CallActivity. The dialog has no button that closes it; the caller must invoke
 * dismissOverlayDialog(), which closes it only once the permission is granted.
 */
package app.dialog;

import app.permission.OverlayPermissionHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.TimeUtil;
import me.elrania.app.im.core.R;

/**
 * This dialog asks the user to turn on the overlay permission.
 * Only shown on Android 10 and above.
 */
public class OverlayPermissionDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by all the static helpers; it holds the most recent instance shown, even after that
     * one is dismissed.
     */
    public static Dialog overlayDialog;

    public OverlayPermissionDialog(Context context) {
        super(context, R.style.PermissionGuideDialog);
    }

    /**
     * Closes the dialog only when it is showing and the permission has been granted, so calling it
     * early leaves the prompt up. An IllegalArgumentException from dismiss is ignored.
     */
    public static void dismissOverlayDialog() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (overlayDialog != null && overlayDialog.isShowing()) {
                boolean isOverlayPermission = OverlayPermissionHelper.getInstance().hasPermission(DTApplication.getInstance());
                if (isOverlayPermission) {
                    if (overlayDialog != null && overlayDialog.isShowing()) {
                        try {
                            overlayDialog.dismiss();
                        } catch (IllegalArgumentException e) {

                        }

                    }
                }
            }
        }
    }

    public static void showCallEndDialog() {
        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        // Runs only when there is no current call or that call has ended.
        if (currentCall == null || currentCall.getCallState() == DTCall.CallState.ENDED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean isOverlayPermission = OverlayPermissionHelper.getInstance().hasPermission(DTApplication.getInstance());
                if (!isOverlayPermission) {
                    boolean hasShowDialog = (boolean) SPUtils.getBoolean("show_overlay_dlg_file", "has_show_overlay_dlg_call_end", false);
                    if (!hasShowDialog) {
                        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                        if (activity != null) {
                            if (!(activity instanceof CallActivity)) {
                                overlayDialog = new OverlayPermissionDialog(activity);
                                overlayDialog.show();
                                // The flag is written after show(), so a call-end prompt appears
                                // at most once for as long as this preference is kept.
                                SPUtils.put("show_overlay_dlg_file", "has_show_overlay_dlg_call_end", true);
                            }
                        }
                    }
                }
            }

        }
    }

    public static void showHistoryDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!OverlayPermissionHelper.getInstance().hasPermission(DTApplication.getInstance())) {
                if (!isShownToday()) {
                    DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                    if (activity != null) {
                        if (!(activity instanceof CallActivity)) {
                            overlayDialog = new OverlayPermissionDialog(activity);
                            overlayDialog.show();
                            // Stores the show time; isShownToday() compares against it to limit
                            // this prompt to one per day.
                            SPUtils.put("show_overlay_dlg_file", "show_overlay_dlg_history_time", System.currentTimeMillis());
                        }
                    }

                }
            }

        }
    }

    public static boolean isShownToday() {
        long time = (long) SPUtils.getLong("show_overlay_dlg_file", "show_overlay_dlg_history_time", 0);
        return TimeUtil.isToday(time);
    }

    /**
     * Returns true while a prompt is showing, or when the call-end prompt would still qualify on
     * permission and its shown-once flag; call state and the current activity are not checked
     * here.
     */
    public static boolean shouldShowOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isOverlayPermission = OverlayPermissionHelper.getInstance().hasPermission(DTApplication.getInstance());
            if (!isOverlayPermission) {
                boolean hasShowDialog = (boolean) SPUtils.getBoolean("show_overlay_dlg_file", "has_show_overlay_dlg_call_end", false);
                if (!hasShowDialog) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_allow_access) {
            // Only requests the permission; the dialog stays open until dismissOverlayDialog()
            // sees the permission granted.
            OverlayPermissionHelper.getInstance().requestPermission(DTApplication.getInstance());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overlay_permission);
        // Back presses cannot close the prompt.
        setCancelable(false);
        findViewById(R.id.btn_allow_access).setOnClickListener(this);
    }
}
