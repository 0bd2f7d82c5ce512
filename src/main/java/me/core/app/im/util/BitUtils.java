package me.core.app.im.util;

/**
 * Bit helpers.
 */
public class BitUtils {

    /** The lowest n bits of value. */
    public static long getLongRightNBit(long value, int n) {
        return n >= 64 ? value : value & ((1L << n) - 1);
    }
}
