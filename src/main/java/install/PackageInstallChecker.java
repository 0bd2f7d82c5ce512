package install;

import android.content.Context;

import me.core.app.im.util.DtUtil;

/** Whether an app is installed on this device. */
public class PackageInstallChecker {
    public static boolean isInstalled(Context context, String packageName) {
        return DtUtil.isPackageInstalled(packageName, context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }
}
