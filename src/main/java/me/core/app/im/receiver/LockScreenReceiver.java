/*
 * Keeps the overlay and the application's locked flag in step. Locking adds the view and sets the
 * flag, and unlocking removes the view and clears the flag. Each branch checks the flag first, so
 * a repeated broadcast does nothing.
 */
package me.core.app.im.receiver;

import app.telbezo.views.PasswordLoginView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;

/**
 * Covers the app with a full-screen password view on LOCK_SCREEN and removes it on UNLOCK_SCREEN.
 * The view and window manager outlive the receiver object (each broadcast gets a new one), so
 * unlocking removes the view that locking added.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    private static PasswordLoginView lockView;
    private static WindowManager windowManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action receivered.....");
        if (BroadcastAction.LOCK_SCREEN.equals(intent.getAction())) {
            // Locks only when the app is not already locked and is in the foreground; a lock
            // broadcast that arrives while the app is in the background is dropped, not deferred.
            if (!DTApplication.getInstance().isAppLocked() && !DTApplication.getInstance().isAppInBackground()) {
                windowManager = (WindowManager) DTApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

                // From Android O onward, overlay windows must use TYPE_APPLICATION_OVERLAY;
                // earlier versions use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mLayoutParams.windowAnimations = 0;

                // The window takes the display size reported by getSize, so a 1080x1920 display
                // gives a 1080 by 1920 window.
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);
                mLayoutParams.width = size.x;
                mLayoutParams.height = size.y;

                lockView = new PasswordLoginView(context);
                windowManager.addView(lockView, mLayoutParams);
                DTApplication.getInstance().setAppLocked(true);
            }
        } else if (BroadcastAction.UNLOCK_SCREEN.equals(intent.getAction())) {
            if (DTApplication.getInstance().isAppLocked()) {
            // Relies on the static view and window manager set in the lock branch; the locked flag
            // keeps this from running before anything was added.
            windowManager.removeView(lockView);
                DTApplication.getInstance().setAppLocked(false);
            }
        }
    }

}
