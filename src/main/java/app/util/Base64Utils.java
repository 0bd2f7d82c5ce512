/*
 * Static Base64 helpers over Android's codec; encoding produces a single line with no wrapping.
 */
package app.util;

import android.util.Base64;

public abstract class Base64Utils {

    public static byte[] decodeBase64(String base64) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input.
        return Base64.decode(base64, Base64.DEFAULT);
    }
    
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
    
}
