package me.core.app.im.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import me.core.app.im.manager.DTApplication;

/**
 * Permission checks, clipboard, screen size, keyboard and toast helpers.
 */
public class CommonUtil {

    private static boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(DTApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkContactPermission() {
        return granted(Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkRecordPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSdcardPermission() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** True when the permission is not granted. */
    public static boolean checkPermissionDeniedByContext(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDevMode() {
        return LocalDebugConfig.isLocalDebug;
    }

    public static boolean isCurrVersionAboveConfigVersion(String version) {
        return DtUtil.compareVersion(DtUtil.getAppVersionName(), version) >= 0;
    }

    public static boolean copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static String getCurrencySymbol(String currency) {
        return ToolsForAll.getCurrencyPriceStr(currency);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showSoftKeyboard(Activity activity) {
        ToolsForAll.ShowInputMethod(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        ToolsForAll.hideSoftInputMethod(activity);
    }

    public static void showToask(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
