/*
 * Static helpers for ad code: a reflective field lookup that climbs the class hierarchy, two
 * settings kept in SharedPreferences (a config string and an int), a URL key lookup through
 * UrlStructure, and a check on MoPub native ads. That check reads the call-to-action text of a
 * StaticNativeAd and passes it to containXIAZAIWords, which runs a case-insensitive substring test
 * against a fixed list of install, download and play phrases.
 */
package com.elrania.adlibrary.ad.tool;

import android.content.Context;

import com.core.adlibrary.ad.tool.UrlStructure;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.reflect.Field;

public class ToolsForAd {
    private static final String TAG = "ToolsForAd";

    /**
     * Starts at the object's runtime class and moves to each superclass until a declared field of
     * that name is found, private ones included. Object's own fields are never searched, and null
     * comes back if no class matches. Each miss prints a stack trace before moving up.
     */
    public static Field getFeild(Object o, String name) {
        Class<?> clazz = o.getClass();
        while(clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Returns an empty string until saveAdConfig has stored a value. That write goes through
     * apply, so it is asynchronous.
     */
    public static String getAdConfig(Context ctx) {
        return ctx.getSharedPreferences("AdConfig",
                Context.MODE_PRIVATE).getString("AdConfigString", "");
    }

    public static void saveAdConfig(Context ctx, String str) {
        ctx.getSharedPreferences("AdConfig",
                Context.MODE_PRIVATE).edit().putString("AdConfigString", str).apply();
    }

    private static final String FETCH_AD_USE_WHICH_THREAD = "FetchAdUseWhichThread";
    private static final String FETCH_AD_USE_MAIN_THREAD = "FetchAdUseMainThread";
    /**
     * Read back by getValueForFetchAdUseThread, which returns 0 when nothing has been saved.
     */
    public static void saveValueForFetchAdUseThread(Context ctx, int value) {
        ctx.getSharedPreferences(FETCH_AD_USE_WHICH_THREAD,
                Context.MODE_PRIVATE).edit().putInt(FETCH_AD_USE_MAIN_THREAD, value).apply();
    }

    public static int getValueForFetchAdUseThread(Context ctx) {
        return ctx.getSharedPreferences(FETCH_AD_USE_WHICH_THREAD,
                Context.MODE_PRIVATE).getInt(FETCH_AD_USE_MAIN_THREAD, 0);
    }

    public static String getValueWithUrlKey(String url, String key) {
        UrlStructure urlStructure = new UrlStructure(url);
        return urlStructure.getValueWithKey(key);
    }

    /**
     * Only the call-to-action text decides the result. A base ad that is null or not a
     * StaticNativeAd gives false.
     */
    public static boolean isMopubNativeDownload(NativeAd nativeAd) {
        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if(baseNativeAd != null && baseNativeAd instanceof StaticNativeAd) {
            StaticNativeAd nativeAd1 = (StaticNativeAd) baseNativeAd;
            String ctaStr = nativeAd1.getCallToAction();
            String ctaTitle = nativeAd1.getTitle();
            return containXIAZAIWords(ctaStr);
        }
        return false;
    }

    /**
     * True only for a non-null url that contains the given host substring.
     */
    private static boolean isIconIsFromGooglePlay(String url) {
        return url != null && url.contains("storage.googleapis.com");
    }

    /**
     * True if any listed phrase appears anywhere in the text, ignoring case. For example, "INSTALL
     * NOW" matches "install", and null gives false.
     */
    public static boolean containXIAZAIWords(String ctaTitle) {
        return containsIgnoreCase(ctaTitle, "Instala")
                || containsIgnoreCase(ctaTitle, "Installent")
                || containsIgnoreCase(ctaTitle, "Instalam")
                || containsIgnoreCase(ctaTitle, "下载")
                || containsIgnoreCase(ctaTitle, "安装")
                || containsIgnoreCase(ctaTitle, "下載")
                || containsIgnoreCase(ctaTitle, "install")
                || containsIgnoreCase(ctaTitle, "Download")
                || containsIgnoreCase(ctaTitle, "Get App")
                || containsIgnoreCase(ctaTitle, "Play Now")
                || containsIgnoreCase(ctaTitle, "Get it now")
                || containsIgnoreCase(ctaTitle, "Play Game");
    }

    /**
     * Tries each start offset from 0 to mainStr.length minus findStr.length with a
     * case-insensitive regionMatches. For example, for "Get App" in "Tap to Get app", max is 14 -
     * 7 = 7, and offset 7 matches. If findStr is longer than mainStr, max is negative and false is
     * returned. An empty findStr matches at offset 0.
     */
    public static boolean containsIgnoreCase( String mainStr, String findStr )
    {
        if ( mainStr == null || findStr == null )
            return false;

        int findStrLen = findStr.length();
        int max = mainStr.length() - findStrLen;

        for ( int i = 0; i <= max; i++ )
        {
            if ( mainStr.regionMatches( true, i, findStr, 0, findStrLen ) )
                return true;
        }

        return false;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
