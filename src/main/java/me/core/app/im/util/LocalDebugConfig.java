package me.core.app.im.util;

/**
 * Holds one mutable static flag that starts false; any code can change it.
 */
public class LocalDebugConfig {
    public static boolean isLocalDebug = false;
}
