package me.syvovik.app.im.util;

import java.io.File;

/**
 * Tells whether the phone is rooted, by looking for the su program.
 */
public class RootDetector {
    private static final RootDetector INSTANCE = new RootDetector();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};

    public static RootDetector getInstance() {
        return INSTANCE;
    }

    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
