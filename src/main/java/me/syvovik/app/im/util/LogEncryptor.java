package me.syvovik.app.im.util;

import java.security.MessageDigest;

/**
 * Derives the key of an encrypted log file from its name: the SHA-256 of the text, in hex.
 */
public class LogEncryptor {

    public static String encrypt(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
