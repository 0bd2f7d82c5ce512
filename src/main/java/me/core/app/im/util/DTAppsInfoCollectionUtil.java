package me.core.app.im.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.core.app.im.entity.AppInfoEntity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;

/**
 * Reports the apps the user installs and removes, when the server allows collecting them: the
 * list is kept in SPUtilCollectAppsInfo and the changes are uploaded.
 */
public class DTAppsInfoCollectionUtil {
    private static final int UPLOAD_MAX = 100;

    private static void upload(List<AppInfoEntity> added, boolean firstUpload) {
        List<AppInfoEntity> list = SPUtilCollectAppsInfo.popUploadingAppsInfoJson(added, UPLOAD_MAX, firstUpload);
        if (list != null && !list.isEmpty()) {
            TpClient.getInstance().uploadDevicesInstalledApps(new Gson().toJson(list));
        }
    }

    /** Compares the installed user apps with the kept list and uploads the new ones. */
    public static void scanInstallApps() {
        if (!SharedPreferencesUtil.isCanCollectAppsInfo()) {
            return;
        }
        List<AppInfoEntity> apps = new ArrayList<>();
        for (PackageInfo p : DTApplication.getInstance().getPackageManager().getInstalledPackages(0)) {
            if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(new AppInfoEntity(p.packageName, p.firstInstallTime));
            }
        }
        List<AppInfoEntity> added = SPUtilCollectAppsInfo.checkInstalledAppListInfo(apps);
        if (added != null) {
            upload(added, true);
        }
    }

    public static void onAddApp(String packageName) {
        if (SharedPreferencesUtil.isCanCollectAppsInfo()) {
            AppInfoEntity app = new AppInfoEntity(packageName, System.currentTimeMillis());
            SPUtilCollectAppsInfo.addInstalledAppListInfo(app);
            upload(Collections.singletonList(app), false);
        }
    }

    public static void onUserSelfInstallApp(String packageName) {
        onAddApp(packageName);
    }

    public static void onRemoveApp(String packageName) {
        if (SharedPreferencesUtil.isCanCollectAppsInfo()) {
            AppInfoEntity app = SPUtilCollectAppsInfo.removeInstalledAppListInfo(packageName);
            if (app != null) {
                upload(Collections.singletonList(app), false);
            }
        }
    }

    /** The server took the upload: nothing is waiting any more. */
    public static void deleteUploadingData() {
        SPUtils.getSharedPreferences(SPUtilCollectAppsInfo.FILE_NAME).edit().remove("uploading_installed_apps_list_new").apply();
    }
}
