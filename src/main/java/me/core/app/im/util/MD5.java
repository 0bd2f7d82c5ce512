package me.core.app.im.util;

/**
 * MD5 of text, as 32 lowercase hex digits.
 */
public class MD5 {

    public static String toMD5(String text) {
        return DtUtil.md5HexDigest(text);
    }
}
