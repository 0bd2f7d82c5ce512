package me.core.app.im.util.app;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import me.core.app.im.manager.DTApplication;

/**
 * The MD5 of the app's signing certificate, for the server to check the app.
 */
public class AppCheckUtils {

    @SuppressWarnings("deprecation")
    public static String getSignMd5Str() {
        try {
            Signature[] signatures = DTApplication.getInstance().getPackageManager()
                    .getPackageInfo(DTApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
