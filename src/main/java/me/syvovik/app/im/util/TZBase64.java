package me.syvovik.app.im.util;

import android.util.Base64;

/**
 * Base64 with the flags of android.util.Base64 (0 default, 1 no padding).
 */
public class TZBase64 {

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }
}
