/*
 * Checks and requests the draw-over-other-apps permission, sending Flyme devices to
 * MeizuPermissionUtils and all others to the platform Settings APIs. hasPermission and
 * requestPermission are thin public entry points over checkOverlay and requestPermissionInternal.
 * Each of these calls FlymeUtils.isFlyme again, so every check or request starts a getprop
 * process. getInstance lazily creates a shared instance, but the public constructor allows others,
 * and no instance holds state. openOverlaySettings is static so the Meizu fallback can reuse it.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 悬浮窗权限的检查与申请，魅族 Flyme 系统单独处理
 */
public class OverlayPermissionHelper {

    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        // The action name is read by reflection; if the field is absent, NoSuchFieldException
        // reaches the caller. requestPermissionInternal logs it and the Meizu fallback ignores it.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI points the settings screen at this app instead of the full app list.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public volatile static OverlayPermissionHelper instance;

    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    public OverlayPermissionHelper() {
    }

    /**
     * 打开 Overlay 权限的设置页面进行授权
     */
    public void requestPermission(Context context) {
        requestPermissionInternal(context);
    }

    /**
     * 检查 Overlay 权限, 判断是否已经授权
     */
    public boolean hasPermission(Context context) {
        return checkOverlay(context);
    }

    public final void requestPermissionInternal(Context context) {
        //先判断是否为魅族手机，
        if (FlymeUtils.isFlyme()) {
            openFlymeSecurity(context);
        } else {
            try {
                openOverlaySettings(context);
            } catch (Exception e) {
                // Record the failure in the log.
                Log.e("OverlayPermissionHelper", "Unable to open overlay settings", e);
            }
        }

    }

    public final boolean checkOverlay(Context context) {
        boolean hasPermission;
        if (FlymeUtils.isFlyme()) {
            hasPermission = checkFlymeOp(context);
        } else {
            // Settings.canDrawOverlays exists only from API level 23.
            hasPermission = Settings.canDrawOverlays(context);
        }
        return hasPermission;
    }

    /**
     * 检查魅族手机对该权限的授权情况
     */
    public final boolean checkFlymeOp(Context context) {
        return MeizuPermissionUtils.checkOverlayOp(context);
    }

    /**
     * 跳转魅族应用安全管家
     */
    public final void openFlymeSecurity(Context context) {
        MeizuPermissionUtils.openMeizuSecurity(context);
    }
}
