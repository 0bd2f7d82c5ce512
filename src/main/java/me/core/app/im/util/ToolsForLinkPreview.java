/*
 * Supports link previews: it tests whether text is a bare web URL, builds a lookup key for a
 * pending preview, normalises a URL's scheme prefix and hashes a URL with MD5.
 */
package me.core.app.im.util;

import java.util.regex.Matcher;

import app.linkpreview.PendingPreviewItem;

public class ToolsForLinkPreview {

    public static boolean isWebUrl(String url) {
        url = url.trim();
        // A space left inside the trimmed text means it is more than one token, so it is rejected
        // before any pattern is tried.
        if (url.contains(" "))
            return false;
        boolean matches = false;
        Matcher matcher = Patterns.WEB_URL.matcher(url);
        if (matcher.matches())
            matches = true;

        // The text passes if either of the two patterns of the Patterns class matches the whole
        // trimmed string.
        matcher = Patterns.DT_WEB_URL.matcher(url);
        if (matcher.matches())
            matches = true;

        return matches;
    }

    public static String makeKey(PendingPreviewItem pendingPreviewItem) {
        return pendingPreviewItem.senderId + "#" + pendingPreviewItem.msgId;
    }

    public static String makeUrl(String url, String[] urlPrefix) {
        int i = 0;
        boolean needAddPrefix = true;
        for (i = 0; i < urlPrefix.length; ++i) {
            if (url.regionMatches(true, 0, urlPrefix[i], 0, urlPrefix[i].length())) {
                needAddPrefix = false;
                if (!url.regionMatches(false, 0, urlPrefix[i], 0, urlPrefix[i].length())) {
                    url = urlPrefix[i] + url.substring(urlPrefix[i].length());
                }
            }
        }

        if (needAddPrefix) {
            url = urlPrefix[0] + url;
        }
        return url;
    }

    static public String makeUrl(String url) {
        String[] urlPrefix = {"http://", "https://"};
        return makeUrl(url, urlPrefix);
    }

    public static String makeUrlMd5(String url) {
        return DtUtil.getMd5(url);
    }
}
