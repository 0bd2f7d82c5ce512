package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Whether a newer app version exists, whether its red mark shows and whether the minor update
 * dialog was shown.
 */
public class SPUtilNewUpdate {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("new_update", Context.MODE_PRIVATE);
    }

    public static boolean readIsHaveNewVersion() { return sp().getBoolean("have_new_version", false); }
    public static void saveIsHaveNewVersion(boolean b) { sp().edit().putBoolean("have_new_version", b).apply(); }
    public static boolean readIsShowRedSynble() { return sp().getBoolean("show_red_symbol", false); }
    public static void saveIsShowRedSynble(boolean b) { sp().edit().putBoolean("show_red_symbol", b).apply(); }
    public static boolean readIsMinorUpdateDialogShown() { return sp().getBoolean("minor_update_dialog_shown", false); }
    public static void saveIsMinorUpdateDialogShown(boolean b) { sp().edit().putBoolean("minor_update_dialog_shown", b).apply(); }
}
