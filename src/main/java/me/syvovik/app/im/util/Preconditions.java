package me.syvovik.app.im.util;

import me.syvovik.app.im.log.TZLog;

/**
 * Checks of the app's assumptions. A failed check with a message is logged as an error and the
 * caller goes on; checkNotNull(value) without a message throws.
 */
public class Preconditions {
    private static final String TAG = "Preconditions";

    private static void fail(String message) {
        TZLog.e(TAG, "check failed: " + message);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(String message, T value) {
        if (value == null) {
            fail(message);
        }
        return value;
    }

    public static void checkNull(String message, Object value) {
        if (value != null) {
            fail(message);
        }
    }

    public static void assertNull(String message, Object value) {
        checkNull(message, value);
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            fail(message);
        }
    }

    public static void checkArgument(String message, boolean condition) {
        checkState(message, condition);
    }

    public static void check(String message, boolean condition) {
        checkState(message, condition);
    }

    public static void assertTrue(String message, boolean condition) {
        checkState(message, condition);
    }

    public static void assertFalse(String message, boolean condition) {
        checkState(message, !condition);
    }
}
