/*
 * Opens the Flyme app-security screen for this package and checks app-op grants through
 * reflection. openMeizuSecurity starts the security intent in a new task and, if that launch
 * throws, falls back to the standard overlay settings page. checkOp calls the hidden
 * AppOpsManager.checkOp(int, int, String) and reports true only for MODE_ALLOWED.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class MeizuPermissionUtils {

    //魅族应用安全管家
    public static void openMeizuSecurity(Context context) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                OverlayPermissionHelper.openOverlaySettings(context);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 检查是否有弹窗/悬浮窗权限
     */
    public static boolean checkOverlayOp(Context context) {
        return checkOp(context, 24);
    }

    public static boolean checkOp(Context context,int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        try{
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Outside an incoming binder call, Binder.getCallingUid() returns this process's own
            // uid, so the op is checked for this app.
            int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        }catch (Exception e){
            // Any reflection failure, such as a missing method or a rejected invoke, is logged and
            // then reported as not granted.
            Log.e("MeizuPermissionUtils", "Unable to check op " + op, e);
        }
        return false;
    }
}
