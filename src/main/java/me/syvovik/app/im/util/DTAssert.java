package me.syvovik.app.im.util;

/**
 * Logged checks, as in Preconditions.
 */
public class DTAssert {

    public static <T> T assertNotNull(String message, T value) {
        return Preconditions.checkNotNull(message, value);
    }
}
