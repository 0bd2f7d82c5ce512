/*
 * Keeps the overlay views shown through the system WindowManager, with windowList mirroring the
 * views this class has added. showWindow first runs the permission check, which may show a
 * rationale dialog, and only then calls addWindow. addWindow removes every listed window before
 * adding the new one, so at most one listed window exists after it returns. Views are taken down
 * all at once or by the identifier they carry; each removal calls WindowManager.removeView and
 * drops the view from windowList.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;

/**
 * 浮窗管理器
 */
public class FloatWindowManager {
    public WindowManager windowManager;

    public List<BaseFloatWindowView> windowList = new ArrayList<BaseFloatWindowView>();
    public boolean isShowing = false;

    public static abstract class SingletonHolder {
        public static FloatWindowManager INSTANCE = new FloatWindowManager();

        public static FloatWindowManager getInstance() {
            return INSTANCE;
        }
    }

    public static FloatWindowManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The result of showRationaleDialog is taken as the denied flag; with no current activity no
     * dialog can be shown and permission counts as denied, so showWindow adds nothing.
     */
    public static boolean isSystemAlertWindowPermissionDenied() {
        boolean isDenied = false;
        Context context = DTApplication.getInstance().getCurrentActivity();
        if (context != null) {
            String title = context.getString(R.string.dingcredit_alert_dialog_title);
            String message = DTApplication.getInstance().getString(R.string.request_window_premission, DTApplication.getInstance().getString(R.string.credits));
            String settings = context.getString(R.string.dingcredit_alert_dialog_open_settings);
            String cancel = context.getString(R.string.dingcredit_alert_dialog_deny);
            isDenied = PermissionManager.getInstance().showRationaleDialog(context, title, message, settings, cancel);
            TZLog.i(FloatWindowManager.class.getSimpleName(), "isSystemAlertWindowPermissionDenied: " + isDenied);
        } else {
            isDenied = true;
            TZLog.e(FloatWindowManager.class.getSimpleName(), "activity is null");
        }
        return isDenied;
    }

    public final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 (API 26) app overlays must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE sends key input to the window behind, while the other two flags wake
        // the screen and keep it on while the full-screen, centered overlay is shown.
        params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }


    public final WindowManager getWindowManager() {
        // Fetched once from the application context and cached for later calls.
        if (windowManager == null) {
            windowManager = (WindowManager) DTApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public boolean hasWindows() {
        return windowList != null && windowList.size() > 0;
    }

    public boolean removeAllWindows() {
        TZLog.i(FloatWindowManager.class.getSimpleName(), "removeAllWindow");
        if (windowList != null) {
            WindowManager manager = getWindowManager();
            for (BaseFloatWindowView view : windowList) {
                manager.removeView(view);
            }
            windowList.clear();
        }
        return true;
    }

    public boolean removeViewWithIdentifier(String identifier) {
        TZLog.i(FloatWindowManager.class.getSimpleName(), "removeViewWithIdentifier identifier = " + identifier);
        if (windowList != null) {
            WindowManager manager = getWindowManager();
            int size = windowList.size();
            // Walking backwards keeps remove(i) from shifting entries not yet visited; every view
            // with a matching identifier goes, and the result is true whether or not any matched.
            for (int i = size - 1; i >= 0; --i) {
                BaseFloatWindowView view = windowList.get(i);
                if (view.getIdentifier().equals(identifier)) {
                    manager.removeView(view);
                    windowList.remove(i);
                }
            }
        }
        return true;
    }

    public final void addWindow(BaseFloatWindowView view) {
        WindowManager manager = getWindowManager();
        int size = windowList.size();
        for (int i = size - 1; i >= 0; --i) {
            manager.removeView(windowList.get(i));
            windowList.remove(i);
        }
        // The view is listed before addView; if the system rejects it with BadTokenException it is
        // taken out again, so windowList only holds views that were attached.
        windowList.add(0, view);
        WindowManager.LayoutParams params = createLayoutParams();
        try
        {
            manager.addView(view, params);
        }
        catch (WindowManager.BadTokenException e)
        {
            windowList.remove(view);
        }
    }

    public boolean showWindow(BaseFloatWindowView view) {
        if (view == null) {
            return false;
        }
        TZLog.i(FloatWindowManager.class.getSimpleName(), "showWindow");
        if (!isSystemAlertWindowPermissionDenied()) {
            addWindow(view);
            return true;
        }
        return false;
    }
}
