package me.syvovik.app.im.util;

import android.os.Build;

/** Checks on the device model. */
public class DeviceUtil {
    /** True on AI20 models. */
    public static boolean isAi20() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("AI20");
    }
}
