package me.syvovik.app.im.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns a log line into the form kept in an encrypted log: Base64 of its UTF-8 bytes.
 */
public class LogStringConverter {

    public static String encode(String message) {
        return Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
