package me.syvovik.app.im.util;

/**
 * Logged checks, as in Preconditions.
 */
public class AssertUtil {

    public static <T> T assertNotNull(String message, T value) {
        return Preconditions.checkNotNull(message, value);
    }

    public static <T> T checkNotNull(String message, T value) {
        return Preconditions.checkNotNull(message, value);
    }

    public static void assertTrue(String message, boolean condition) {
        Preconditions.checkState(message, condition);
    }

    public static void checkState(String message, boolean condition) {
        Preconditions.checkState(message, condition);
    }
}
