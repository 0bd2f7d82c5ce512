/*
 * Stores backup and restore progress in one preference store and unread hybrid group results in a
 * second store. Fixed keys hold flags, the latest backup and restore times, and the storage space
 * URL and size. The index-taking methods let callers pick the key, for example one of the
 * NAME_TYPE_ constants, for counters, times and resume flags. Every write uses commit, so each
 * setter blocks until the value is written, and ToDeactive empties both stores.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtilForBackup {

    //备份恢复
    public static final String SHAREPREFERENCE_NAME_BACKUP = "local_info_backup";
    private static final String IS_GET_BACKUPINFO = "is_get_backupinfo";
    private static final String IS_CLICK_BACKUP = "is_click_backup";
    private static final String RECENT_BACKUP_TIME = "recent_backup_time";
    private static final String RECENT_RESTORE_TIME = "recent_restore_time";
    public static final String NAME_TYPE_BACKUP_TIME = "backup_time";
    public static final String NAME_TYPE_RESTORE_TIME = "restore_time";
    public static final String NAME_TYPE_BACKUP = "backup";
    public static final String NAME_TYPE_RESTORE = "restore";
    public static final String NAME_TYPE_BACKUP_RESUME = "back_resume";
    public static final String NAME_TYPE_RESTORE_RESUME = "restore_resume";

    private static final String SPACE_URL = "space_url";
    private static final String SPACE_SIZE = "space_size";
    //备份恢复
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_BACKUP);
    /**
     * Shared editor; each setter commits straight after its put.
     */
    private static final SharedPreferences.Editor edit = localInfo.edit();

    public static void setIsGetBackupInfo(boolean isGetBackupInfo) {
        edit.putBoolean(IS_GET_BACKUPINFO, isGetBackupInfo).commit();
    }

    public static boolean getIsGetBackupInfo() {
        return localInfo.getBoolean(IS_GET_BACKUPINFO, false);
    }

    public static void setIsClickBackup(boolean ifClickBackup) {
        edit.putBoolean(IS_CLICK_BACKUP, ifClickBackup).commit();
    }

    public static boolean getIsClickBackup() {
        return true;
    }

    public static void saveRecentBackupTime(long currentTime) {
        edit.putLong(RECENT_BACKUP_TIME, currentTime).commit();
    }

    public static long getRecentBackupTime() {
        return localInfo.getLong(RECENT_BACKUP_TIME, 0);
    }

    public static void saveRecentRestoreTime(long currentTime) {
        edit.putLong(RECENT_RESTORE_TIME, currentTime).commit();
    }

    public static long getRecentRestoreTime() {
        return localInfo.getLong(RECENT_RESTORE_TIME, 0);
    }

    /**
     * Caller-chosen keys share one namespace with the fixed keys and with each other; reading a
     * key with a different type than it was written with, e.g. getInt on a key saved by
     * saveBackupFileTime, throws ClassCastException.
     */
    public static void saveBackupIndex(String index, int backupIndex) {
        edit.putInt(index, backupIndex).commit();
    }

    public static int getBackupIndex(String index) {
        return localInfo.getInt(index, 0);
    }

    public static void saveNeedToResume(String index, boolean needToResume) {
        edit.putBoolean(index, needToResume).commit();
    }

    public static boolean getNeedToResume(String index) {
        return localInfo.getBoolean(index, false);
    }

    public static void saveSpaceUrl(String backupUrl) {
        edit.putString(SPACE_URL, backupUrl).commit();
    }

    public static String getSpaceUrl() {
        return localInfo.getString(SPACE_URL, "");
    }

    public static void saveSpaceSize(int spaceSize) {
        edit.putInt(SPACE_SIZE, spaceSize).commit();
    }

    public static int getSpaceSize() {
        // -1 means no size has been saved, which keeps it distinct from a saved 0.
        return localInfo.getInt(SPACE_SIZE, -1);
    }

    public static void saveBackupFileTime(String index, long time) {
        edit.putLong(index, time).commit();
    }

    public static long getBackupFileTime(String index) {
        return localInfo.getLong(index, 0);
    }

    /**
     * Clears both the backup store and the hybrid store; editForHybrid is a static field declared
     * below, set at class load before any method can run.
     */
    public static void ToDeactive() {
        edit.clear().commit();
        editForHybrid.clear().commit();
    }

    public static final String SHAREPREFERENCE_NAME_BACKUP_HYBRIDINFO = "local_info_hybrid";
    private static final SharedPreferences localInfoForHybrid = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_BACKUP_HYBRIDINFO);
    private static final SharedPreferences.Editor editForHybrid = localInfoForHybrid.edit();

    /**
     * One int result per group name; deleteHybridGroupInfo removes it and
     * getAllUnreadHybridGroupsInfo returns every entry still present.
     */
    public static void saveHybridGroupInfo(String name,int result) {
        editForHybrid.putInt(name, result).commit();
    }

    public static void deleteHybridGroupInfo(String name) {
        editForHybrid.remove(name).commit();
    }

    public static Map<String, ?> getAllUnreadHybridGroupsInfo() {
        return SPUtils.getAll(SHAREPREFERENCE_NAME_BACKUP_HYBRIDINFO);
    }

}
