package app.client.im.core.util;

import me.syvovik.app.im.log.TZLog;

/**
 * The optimized card payment flow. The server offers no switch for it here, so it stays off.
 */
public class OptimizeHelper {

    public static boolean isEnabled() {
        return false;
    }

    public static void start() {
        TZLog.i("OptimizeHelper", "optimized card flow started");
    }
}
