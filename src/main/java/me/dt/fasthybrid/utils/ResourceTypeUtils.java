/*
 * Maps URL file extensions to MIME types through a fixed table, and derives cache file names and
 * an HTML check from the extension that Android's MimeTypeMap extracts from the URL.
 */
package me.dt.fasthybrid.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class ResourceTypeUtils {

    public static final String EXTENSION_HTML = "html";
    public static final String EXTENSION_HTM = "htm";
    public static final String EXTENSION_CSS = "css";
    public static final String EXTENSION_JS = "js";
    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_JPG = "jpg";
    public static final String EXTENSION_JPEG = "jpeg";
    public static final String EXTENSION_GIF = "gif";
    public static final String EXTENSION_WEBP = "webp";

    /**
     * Keys are extensions and values are MIME types, whatever the name says. The static block
     * fills the table once, and add can later extend or replace entries.
     */
    public final static Map<String, String> mimeTypeToExtensionMap = new HashMap<String, String>();

    static {
        add("tiff", "image/tiff");
        add("tif", "image/tiff");
        add("gif", "image/gif");
        add("cur", "image/ico");
        add("ico", "image/ico");
        add("ief", "image/ief");
        add("jpeg", "image/jpeg");
        add("jpg", "image/jpeg");
        add("jpe", "image/jpeg");
        add("png", "image/png");
        add("zip", "application/zip");
        add("css", "text/css");
        add("htm", "text/html");
        add("html", "text/html");
        add("js", "text/javascript");
        add("txt", "text/plain");
        add("asc", "text/plain");
        add("text", "text/plain");
        add("diff", "text/plain");
    }

    public static void add(String extension, String mimeType) {
        mimeTypeToExtensionMap.put(extension, mimeType);
    }

    /**
     * The name is the MD5 hex of the whole URL plus the extension, for example 32 hex digits
     * followed by .png. A URL with no extension yields a name ending in a dot.
     */
    public static String getFileName(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = Utils.md5(url) + "." + extension;
        return name;
    }

    /**
     * Returns null for any extension that is not in the table, for example webp.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = mimeTypeToExtensionMap.get(extension);
        return mimeType;
    }

    /**
     * Only the exact strings html and htm count, and a null or empty URL returns false.
     */
    public static boolean isHtmlResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        boolean result = false;
        if (TextUtils.equals(extension, EXTENSION_HTML) || TextUtils.equals(extension, EXTENSION_HTM)) {
            result = true;
        }
        return result;
    }
}
