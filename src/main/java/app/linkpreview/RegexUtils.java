/*
 * Regex helpers for the preview parser; each matched group has its whitespace collapsed by
 * UrlDownloadManager.cleanText.
 */
package app.linkpreview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexUtils {

    public static String matchFirst(String input, String pattern, int groupIndex) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);
        // With no match the result is an empty string.
        return UrlDownloadManager.cleanText(m.find() ? m.group(groupIndex) : "");
    }

    public static List<String> matchAll(String input, String pattern, int groupIndex) {
        final List<String> values = new ArrayList<>();
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);

        // Collects every non-overlapping match in order of appearance.
        while (m.find()) {
            values.add(UrlDownloadManager.cleanText(m.group(groupIndex)));
        }

        return values;
    }

}
