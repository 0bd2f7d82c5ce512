package me.elrania.app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks Android for runtime permissions and answers through a ResultCallback once the activity
 * passes the system's answer to onRequestPermissionsResult. Every answer is also reported to the
 * app-wide PermissionListener (result 1 granted, 0 denied).
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    private static final String PREFS = "permission_manager";
    private static final int REQUEST_CODE_BASE = 0x5000;

    public interface ResultCallback {
        void onSuccess(PermissionResult result);

        /** permanentlyDenied: a permission was denied with "don't ask again", only settings can grant it now. */
        void onFail(PermissionResult result, boolean permanentlyDenied);
    }

    public interface PermissionListener {
        void onPermissionResult(String tag, String permission, int result);

        void onSettingsRequested(String tag, String permissionType);
    }

    /** The permissions of one request, split by the answer. */
    public static class PermissionResult {
        public final List<String> granted = new ArrayList<>();
        public final List<String> denied = new ArrayList<>();
    }

    private static class Request {
        final String tag;
        final boolean canSkip;
        final ResultCallback callback;

        Request(String tag, boolean canSkip, ResultCallback callback) {
            this.tag = tag;
            this.canSkip = canSkip;
            this.callback = callback;
        }
    }

    private final SparseArray<Request> pending = new SparseArray<>();
    private int nextRequestCode;
    private PermissionListener listener;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PermissionListener listener) {
        this.listener = listener;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isPermissionMissing(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAnyPermissionMissing(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionMissing(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return !isPermissionMissing(context, permission);
    }

    public List<String> getMissingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionMissing(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean containsFineLocation(String[] permissions) {
        return Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Missing, asked for before, and Android no longer shows the request. */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        return isPermissionMissing(activity, permission)
                && prefs(activity).getBoolean(permission, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Asks for the missing ones of permissions; the answer comes to callback. tag names the place
     * asking. When canSkip is false and a permission can no longer be asked for, app settings open.
     */
    public void requestPermissions(Activity activity, String tag, boolean canSkip, String[] permissions, ResultCallback callback) {
        List<String> missing = getMissingPermissions(activity, permissions);
        if (missing.isEmpty()) {
            PermissionResult result = new PermissionResult();
            result.granted.addAll(Arrays.asList(permissions));
            callback.onSuccess(result);
            return;
        }
        int requestCode = REQUEST_CODE_BASE + (nextRequestCode++ & 0xff);
        pending.put(requestCode, new Request(tag, canSkip, callback));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Request request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        PermissionResult result = new PermissionResult();
        boolean permanentlyDenied = false;
        SharedPreferences.Editor asked = prefs(activity).edit();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            asked.putBoolean(permissions[i], true);
            if (granted) {
                result.granted.add(permissions[i]);
            } else {
                result.denied.add(permissions[i]);
                permanentlyDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
            if (listener != null) {
                listener.onPermissionResult(request.tag, permissions[i], granted ? 1 : 0);
            }
        }
        asked.apply();
        if (result.denied.isEmpty() && permissions.length > 0) {
            request.callback.onSuccess(result);
            return;
        }
        if (permanentlyDenied && !request.canSkip) {
            openSettings(activity, request.tag);
        }
        request.callback.onFail(result, permanentlyDenied);
    }

    /** Opens this app's page in the system settings. */
    public void openSettings(Context context, String tag) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (listener != null) {
            listener.onSettingsRequested(tag, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
    }

    /**
     * For drawing over other apps: when not allowed, explains why in a dialog whose settings
     * button opens the system page for it, and returns true (denied).
     */
    public boolean showRationaleDialog(final Context context, String title, String message, String settings, String cancel) {
        if (Settings.canDrawOverlays(context)) {
            return false;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
        return true;
    }
}
