/*
 * Keeps two JSON lists of AppInfoEntity in the collect_apps_info preferences: a snapshot of
 * installed apps keyed by package name, and a queue of app records waiting to be uploaded.
 * checkInstalledAppListInfo compares a fresh full list with the snapshot and hands back only
 * packages not seen before. popUploadingAppsInfoJson appends records to the upload queue and
 * returns the next batch. The add and remove methods update single snapshot entries. Every write
 * goes through one shared Editor, and every method is synchronized on the class.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.entity.AppInfoEntity;

public class SPUtilCollectAppsInfo {
    public static final String FILE_NAME = "collect_apps_info";
    private static final SharedPreferences sp = SPUtils.getSharedPreferences(FILE_NAME);
    /**
     * One Editor is reused by every method, and each apply() commits whatever was put on it.
     */
    private static final SharedPreferences.Editor editor = sp.edit();

    private static final String UPLOADING_INSTALLED_APPS_LIST = "uploading_installed_apps_list_new";
    private static final String INSTALLED_APP_INFO_LIST = "installed_app_info_list";

    /**
     * Replaces any entry with the same package name with the new one, placing it at the end of the
     * list.
     */
    public static synchronized void addInstalledAppListInfo(AppInfoEntity installedAppInfo) {
        String installedAppInfoListJson = sp.getString(INSTALLED_APP_INFO_LIST, "[]");
        Type type = new TypeToken<List<AppInfoEntity>>() {
        }.getType();
        List<AppInfoEntity> installedAppInfoList = new Gson().fromJson(installedAppInfoListJson, type);
        if (installedAppInfoList == null || installedAppInfoList.size() == 0) {
            installedAppInfoList = new ArrayList<>();
        } else {
            // The substring test on the raw JSON only decides whether the loop runs; the loop
            // itself needs an exact package-name match.
            if (installedAppInfoListJson.contains(installedAppInfo.getPackageName())) {
                for (AppInfoEntity tmpAppInfo : installedAppInfoList) {
                    if (TextUtils.equals(tmpAppInfo.getPackageName(), installedAppInfo.getPackageName())) {
                        // Breaking right after remove keeps the for-each from going on over the
                        // changed list.
                        installedAppInfoList.remove(installedAppInfoList.indexOf(tmpAppInfo));
                        break;
                    }
                }
            }
        }

        installedAppInfoList.add(installedAppInfo);
        editor.putString(INSTALLED_APP_INFO_LIST, new Gson().toJson(installedAppInfoList)).apply();
    }

    /**
     * Returns null when the stored snapshot's JSON equals the fresh list's JSON. Otherwise it
     * saves the fresh list as the new snapshot and returns it without any app whose package name
     * appears anywhere in the old JSON. On the first run, with "[]" stored, the whole list comes
     * back. The argument list is filtered in place.
     */
    public static synchronized List<AppInfoEntity> checkInstalledAppListInfo(List<AppInfoEntity> fullInstalledAppsInfoList) {
        String fullJson = new Gson().toJson(fullInstalledAppsInfoList);
        String installedAppInfoJson = sp.getString(INSTALLED_APP_INFO_LIST, "[]");
        if (!installedAppInfoJson.equals(fullJson)) {
            editor.putString(INSTALLED_APP_INFO_LIST, fullJson).apply();

            if (!"[]".equals(installedAppInfoJson)) {
                Iterator<AppInfoEntity> iterator = fullInstalledAppsInfoList.iterator();
                while (iterator.hasNext()) {
                    AppInfoEntity packageInfo = iterator.next();
                    if (installedAppInfoJson.contains(packageInfo.getPackageName())) {
                        iterator.remove();
                    }
                }
            }
            return fullInstalledAppsInfoList;
        }
        return null;
    }

    /**
     * With firstUpload set, the first uploadAppMaxNum queued entries are dropped. The new entries
     * are then appended, the whole queue is saved, and at most the first uploadAppMaxNum entries
     * are returned. Example: 30 queued, max 20, firstUpload true, 5 added: 10 remain, 15 are saved
     * and all 15 are returned.
     */
    public static synchronized List<AppInfoEntity> popUploadingAppsInfoJson(List<AppInfoEntity> addInstalledAppsInfoList, int uploadAppMaxNum, boolean firstUpload) {
        SharedPreferences sharedPreferences = sp;
        String installedAppsInfoListJson = sharedPreferences.getString(UPLOADING_INSTALLED_APPS_LIST, "[]");
        Type type = new TypeToken<List<AppInfoEntity>>() {
        }.getType();
        List<AppInfoEntity> installedAppsInfoList = new Gson().fromJson(installedAppsInfoListJson, type);
        if (installedAppsInfoList == null) { //不存在
            installedAppsInfoList = new ArrayList<>();
        } else if (firstUpload) {
            if (installedAppsInfoList.size() > uploadAppMaxNum) {
                installedAppsInfoList = new ArrayList<>(installedAppsInfoList.subList(uploadAppMaxNum, installedAppsInfoList.size()));
            }
        }

        if (addInstalledAppsInfoList != null) {
            installedAppsInfoList.addAll(addInstalledAppsInfoList);
        }

        editor.putString(UPLOADING_INSTALLED_APPS_LIST, new Gson().toJson(installedAppsInfoList)).apply();

        if (installedAppsInfoList.size() > uploadAppMaxNum) {
            // subList returns a view over the queue list, not a copy.
            installedAppsInfoList = installedAppsInfoList.subList(0, uploadAppMaxNum);
        }
        return installedAppsInfoList;
    }

    /**
     * Keeps the matching entry in the snapshot, stamps its uninstall time and saves; returns that
     * entry, or null when no package matches.
     */
    public static synchronized AppInfoEntity removeInstalledAppListInfo(String packageName) {
        AppInfoEntity tmpAppInfo = null;
        String installedAppInfoListJson = sp.getString(INSTALLED_APP_INFO_LIST, "[]");
        Type type = new TypeToken<List<AppInfoEntity>>() {
        }.getType();
        List<AppInfoEntity> installedAppInfoList = new Gson().fromJson(installedAppInfoListJson, type);
        if (installedAppInfoListJson.contains(packageName)) {
            for (AppInfoEntity appInfo : installedAppInfoList) {
                if (TextUtils.equals(appInfo.getPackageName(), packageName)) {
                    tmpAppInfo = appInfo;
                    tmpAppInfo.setUnInstallTime(System.currentTimeMillis());
                    editor.putString(INSTALLED_APP_INFO_LIST, new Gson().toJson(installedAppInfoList)).apply();
                    break;
                }
            }
        }
        return tmpAppInfo;
    }
}
