/*
 * Base dialog for the other dialogs in this package. Every setContentView overload calls
 * adjustWindowWidth, which posts applyLayoutWidth to the content view. That method checks that the
 * dialog and its window are still live, then sets the window width from calculateDialogWidth. show
 * runs only while the weakly held constructor context is an Activity that is not finishing.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;
import androidx.core.view.WindowCompat;

import java.lang.ref.WeakReference;

import me.syvovik.app.im.log.TZLog;

public class SuperDialog extends ComponentDialog {
    /**
     * Held weakly so the dialog does not keep its Activity alive. If the context has been
     * collected, show does nothing.
     */
    private WeakReference<Context> contextWeakReference = null;
    private static final String TAG = "SuperDialog";
    
    public SuperDialog(Context context, int theme) {
        super(context, theme);
        
        contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Unified method to calculate dialog width with consistent logic
     * @param context Context for getting screen metrics
     * @param layout View to measure
     * @return Calculated dialog width
     */
    public static int calculateDialogWidth(Context context, View layout) {
        // Calculate screen-based max width (90% of screen width)
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The result is clamped between 80% and 100% of this value. For example, with a screen
        // width of 1080 the cap is 972 and the floor is 972/5*4 = 776. A layout width of 500
        // becomes 776, and a width of 1000 becomes 972.
        int maxDialogWidth = (int) (screenWidth * 0.9f);
        
        int width = layout.getWidth();
        // Integer division comes before the multiply, so the floor is rounded down to a multiple
        // of 4.
        int minMaxW = maxDialogWidth / 5 * 4;
        
        if(width <= minMaxW) {
            width = minMaxW;
        }
        
        if(width > 0) {
            maxDialogWidth = Math.min(width, maxDialogWidth);
        }
        
        final int defaultWidth = -2;
        
        // Only when the screen width is 0 does everything stay 0, and then -2 is returned. That
        // value equals WRAP_CONTENT in Android layout params.
        if(maxDialogWidth <= 0) {
            return defaultWidth;
        }
        
        return maxDialogWidth;
    }

    /**
     * Unified width adjustment method for all dialogs
     */
    public final void adjustWindowWidth() {
        Window window = getWindow();
        if(window == null) {
            return;
        }

        // Makes the window content stay inside the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, true);

        View contentView = window.findViewById(android.R.id.content);
        if(contentView == null) {
            // With no content view there is nothing to measure, so the window falls back to
            // wrapping its content in both directions.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return;
        }

        // Posting defers the resize to a later pass of the looper, after the content view has been
        // laid out and has a width to measure.
        contentView.post(() -> applyLayoutWidth(contentView));
    }
    
    public final void applyLayoutWidth(View layout) {
        // The posted call may run after the dialog has closed or its Activity has finished, so
        // each check simply drops the resize.
        if (!isShowing()) {
            return;
        }
        
        Window window = getWindow();
        if (window == null) {
            return;
        }
        
        try {
            View decorView = window.getDecorView();
            if (decorView == null || decorView.getWindowToken() == null) {
                return;
            }
        } catch (Exception e) {
            TZLog.w(TAG, "Window validation check failed" + e);
            return;
        }
        
        Context context = getContext();
        if(context == null) {
            return;
        }
        
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        
        int width = calculateDialogWidth(context, layout);
        
        try {
            // setLayout can throw if the window has detached from the window manager in between;
            // the error is logged and skipped.
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (IllegalArgumentException e) {
            TZLog.w(TAG, "Failed to set window layout: View may not be attached to window manager" + e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        adjustWindowWidth();
    }

    /**
     * Safe show() method: shows the dialog only when its context is an Activity that is not finishing
     */
    @Override
    public void show() {
        if (contextWeakReference != null) {
            Context context = contextWeakReference.get();
            // A non-Activity context, or one that has been collected, makes show a silent no-op.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // Wrap show() in try-catch to catch any BadTokenException
                try {
                    super.show();
                } catch (WindowManager.BadTokenException e) {
                    TZLog.w(TAG, "Failed to show dialog: Activity may be finishing or destroyed" + e);
                }
            }
        }
    }
    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        adjustWindowWidth();
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        adjustWindowWidth();
    }
    
    public void show(OnDismissListener onDismissListener) {
        // A null listener leaves any dismiss listener set earlier in place; a non-null one
        // replaces it.
        if(onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
        show();
    }

}
