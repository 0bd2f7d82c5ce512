package me.core.app.im.util;

import android.app.Activity;
import android.os.HandlerThread;

import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;

/**
 * Shows a progress dialog over the activity while chosen photos are sent: start() shows it,
 * disMiss() closes it (also when it comes first), quit() ends the thread.
 */
public class ShowSendPhotoProgressThread extends HandlerThread {
    private final Activity activity;
    private CustomProgressDialog dialog;
    private volatile boolean dismissed;

    public ShowSendPhotoProgressThread(Activity activity) {
        super("ShowSendPhotoProgress");
        this.activity = activity;
    }

    @Override
    protected void onLooperPrepared() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!dismissed && !activity.isFinishing()) {
                    dialog = new CustomProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.wait));
                    dialog.show();
                }
            }
        });
    }

    public void disMiss() {
        dismissed = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
