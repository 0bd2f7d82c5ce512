/*
 * Scans an HTML string with regular expressions to collect image, stylesheet and script
 * references, then turns each into an absolute URL against the page URL. Each finder runs an outer
 * pattern that isolates text from a tag opening up to a file extension, and an inner pattern that
 * pulls the attribute value. handleResult then strips a leading quote or ./, and getAbsoluteURL
 * resolves the path, falling back to string joining in pathConvert when java.net.URI rejects the
 * input. findAllResourceLinks downloads a page asynchronously and runs all three finders on its
 * body.
 */
package me.dt.fasthybrid.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dt.libok.OkHttpManager;
import me.dt.libok.response.responsehandler.StringResponseHandler;
import me.dt.libok.test.log.LLog;

public class ParseHtmlResourceUtils {
    public static final String TAG = "FastHybrid";

    /**
     * The outer match is lazy and, without DOTALL, cannot span a line break, so it ends at the
     * first .png, .jpg or .gif after <img, even if that lies in another attribute or a later tag.
     * Paths keep document order, and duplicates are kept.
     */
    public static List<String> findAllImgLinks(String url, final String responseBody) {
        List<String> imgPaths = new ArrayList<String>();
        final String IMG_REGEX = "(" + "<img" + ")(.*?)(" + "\\.png|\\.jpg|\\.gif" + ")";
        Pattern pattern = Pattern.compile(IMG_REGEX);
        Matcher matcher = pattern.matcher(responseBody);
        while (matcher.find()) {
            String string = matcher.group(0);
            // Groups 2 and 3 give the path without src=. For example, src="/a/b.png yields
            // "/a/b.png, which handleResult trims to /a/b.png.
            Pattern p = Pattern.compile("(" + "src=" + ")(.*?)(" + "\\.png|\\.jpg|\\.gif" + ")");
            Matcher m = p.matcher(string);
            while (m.find()) {
                imgPaths.add(handleResult(m.group(2) + m.group(3)));
            }
        }
        int size = imgPaths.size();
        for (int i = 0; i < size; i++) {
            String relativeUrl = imgPaths.get(i);
            String absoluteURL = getAbsoluteURL(url, relativeUrl);
            imgPaths.set(i, absoluteURL);
        }
        return imgPaths;
    }

    public static List<String> findAllCssLinks(String url, final String responseBody) {
        List<String> cssPaths = new ArrayList<String>();

        final String CSS_REGEX = "(" + "<link" + ")(.*?)(" + "\\.css" + ")";
        Pattern pattern = Pattern.compile(CSS_REGEX);
        Matcher matcher = pattern.matcher(responseBody);
        while (matcher.find()) {
            String string = matcher.group(0);
            // The href value is cut right after .css, so any query string that follows, such as
            // ?v=1, is dropped.
            Pattern p = Pattern.compile("(" + "href=" + ")(.*?)(" + "\\.css" + ")");
            Matcher m = p.matcher(string);
            while (m.find()) {
                cssPaths.add(handleResult(m.group(2) + m.group(3)));
            }
        }
        int size = cssPaths.size();
        for (int i = 0; i < size; i++) {
            String relativeUrl = cssPaths.get(i);
            String absoluteURL = getAbsoluteURL(url, relativeUrl);
            cssPaths.set(i, absoluteURL);
        }
        return cssPaths;
    }

    public static List<String> findAllJSLinks(String url, final String responseBody) {
        List<String> jsPaths = new ArrayList<String>();

        final String JS_REGEX = "(" + "<script" + ")(.*?)(" + "\\.js" + ")";
        Pattern pattern = Pattern.compile(JS_REGEX);
        Matcher matcher = pattern.matcher(responseBody);
        while (matcher.find()) {
            String string = matcher.group(0);
            // A script tag without src= adds nothing, because the inner pattern needs src= before
            // the .js.
            Pattern p = Pattern.compile("(" + "src=" + ")(.*?)(" + "\\.js" + ")");
            Matcher m = p.matcher(string);
            while (m.find()) {
                jsPaths.add(handleResult(m.group(2) + m.group(3)));
            }
        }
        int size = jsPaths.size();
        for (int i = 0; i < size; i++) {
            String relativeUrl = jsPaths.get(i);
            String absoluteURL = getAbsoluteURL(url, relativeUrl);
            jsPaths.set(i, absoluteURL);
        }
        return jsPaths;
    }

    /**
     * A MalformedURLException leaves the empty result. A URI syntax error, or an
     * IllegalArgumentException such as toURL raises for a non-absolute URI, falls back to
     * pathConvert instead.
     */
    public static String getAbsoluteURL(String url, String relativeUrl) {
        String result = "";
        try {
            URI baseUri = new URI(url);
            URI absoluteUri = baseUri.resolve(relativeUrl);
            URL absoluteUrl = absoluteUri.toURL();
            result = absoluteUrl.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            result = pathConvert(url, relativeUrl);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = pathConvert(url, relativeUrl);
        }
        return result;
    }

    /**
     * Strips at most one leading quote, then at most one leading ./ segment. For example, "/a.js
     * becomes /a.js and ./x.js becomes x.js.
     */
    public static String handleResult(String result) {
        if (result.startsWith("'") || result.startsWith("\"")) {
            result = result.substring(1);
        }
        if (result.startsWith("./")) {
            result = result.substring(2);
        }
        return result;
    }

    public static String pathConvert(String url, String relativeUrl) {
        if (relativeUrl.startsWith("http")) {
            return relativeUrl;
        }
        String result;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            if (!url.endsWith(File.separator)) {
                url += File.separator;
            }
            if (relativeUrl.startsWith(File.separator)) {
                relativeUrl = relativeUrl.substring(1, relativeUrl.length());
            }
            result = url + relativeUrl;
            return result;
        } else {
            int lastIndexOf = Utils.lastIndexLetter(url, '/', 1);
            // When the URL ends in /, the second-to-last slash is taken, so the final segment is
            // dropped rather than kept.
            if (url.endsWith("/")) {
                lastIndexOf = Utils.lastIndexLetter(url, '/', 2);
            }
            String parent = url.substring(0, lastIndexOf + 1);
            if (!parent.endsWith(File.separator)) {
                parent = url + File.separator;
            }
            if (relativeUrl.startsWith(File.separator)) {
                relativeUrl = relativeUrl.substring(1);
            }
            result = parent + relativeUrl;
            return result;
        }
    }

    /**
     * Returns before the page arrives; the finders run later inside onSuccess, in image, script,
     * stylesheet order.
     */
    public static void findAllResourceLinks(final String url) {
        OkHttpManager okHttpManager = OkHttpManager.getInstance();
        okHttpManager.get(url).execute(new StringResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                LLog.d(TAG, "url content= " + response);
                List<String> urls = new ArrayList<String>();
                List<String> imgUrls = findAllImgLinks(url, response);
                List<String> jsUrls = findAllJSLinks(url, response);
                List<String> cssUrls = findAllCssLinks(url, response);
                urls.addAll(imgUrls);
                urls.addAll(jsUrls);
                urls.addAll(cssUrls);
            }
        });
    }
}
