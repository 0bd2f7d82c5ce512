/*
 * Gathers small static helpers: hex encoding of digests, MD5-based cache keys and names, choosing
 * a cache directory, finding the nth occurrence of a character or substring, and copying one
 * stream into another.
 */
package me.dt.fasthybrid.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.dt.libok.test.log.LLog;

public class Utils {
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Each byte is masked to 0–255 and padded to two lowercase hex digits, so byte 0x0A becomes 0a
     * and 16 MD5 bytes make 32 characters.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * Prefers the external cache when storage is mounted or not removable, and falls back to the
     * internal cache when getExternalCacheDir returns null. The returned File is only a path; this
     * method does not create it.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        String cachePath = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = cacheDir.getPath();
        }
        LLog.d("Utils", "hybrid, initDiskCache cachePath=" + cachePath);
        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Encodes the key bytes with the platform default charset. If MD5 is unavailable, the key
     * falls back to the decimal String.hashCode.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Scans backward from the end and returns the index of the occurience-th match counted from
     * the right, or -1. For example, lastIndexLetter("a/b/c", '/', 2) finds the slash at 3 first,
     * then returns 1. A count of zero or less never reaches zero by decrement, so it returns -1.
     */
    public static int lastIndexLetter(String src, char targetLetter, int occurience) {
        char[] cSrc = src.toCharArray();
        int loc = cSrc.length - 1;
        int startloc = -1;
        int i = loc;
        while (i > -1) {
            if (cSrc[i] == targetLetter) {
                occurience--;
                if (occurience == 0) {
                    return i;
                }
            }
            i--;
        }
        return startloc;
    }

    /**
     * Uses the same lowercase two-digit hex encoding as bytesToHexString. Null or empty input
     * returns an empty string rather than a digest.
     */
    public static String md5(String md5) {
        if (TextUtils.isEmpty(md5)) return "";
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                String string = Integer.toHexString(0xFF & array[i]);
                if (string.length() == 1) {
                    string = "0"+string;
                }
                sb.append(string);
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int ordinalIndexOf(String str, String substr, int n) {
        return ordinalIndexOf(str, substr, n, false);
    }

    /**
     * Copies one byte at a time through 8 KB buffers and returns false if any exception interrupts
     * the copy. Closing the buffered wrappers in finally also closes the passed-in streams.
     */
    public static boolean writeInputToOutputStream(InputStream inputStream, OutputStream outputStream) {
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Searches forward from index+1 each round, or backward from index-1 when lastIndex is set,
     * starting just past either end. For example, ordinalIndexOf("abab", "b", 2) returns 3, and
     * with lastIndex true it returns 1. An empty substr returns 0, or the length when searching
     * from the end.
     */
    public static int ordinalIndexOf(String str, String substr, int n, boolean lastIndex) {
        if (str == null || substr == null || n <= 0) {
            return -1;
        }
        if (substr.length() == 0) {
            return lastIndex ? str.length() : 0;
        }
        int index = lastIndex ? str.length() : -1;
        for (int i=0; i<n; i++) {
            if (lastIndex) {
                index = str.lastIndexOf(substr, index-1);
            } else {
                index = str.indexOf(substr, index+1);
            }
            if (index < 0) {
                return index;
            }
        }
        return index;
    }
}
