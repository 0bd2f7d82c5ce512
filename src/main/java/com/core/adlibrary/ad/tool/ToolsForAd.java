/*
 * Static helpers for ad handling. Keyword tests on native ad text decide whether an ad looks like
 * an install or download offer. Reflection reads an app id out of a Google Mobile Ads NativeAd's
 * private fields. An integer setting is stored in SharedPreferences, and URL query lookups are
 * delegated to UrlStructure. None of these helpers holds state apart from that stored preference.
 */
package com.core.adlibrary.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.reflect.Field;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsForAd {

    private static final String TAG = "ToolsForAd";
    private static final String FETCH_AD_USE_MAIN_THREAD = "FetchAdUseMainThread";
    private static final String FETCH_AD_USE_WHICH_THREAD = "FetchAdUseWhichThread";


    /**
     * True only for a non-null url containing "storage.googleapis.com"; the match is
     * case-sensitive.
     */
    private static boolean isIconIsFromGooglePlay(String iconImageUrl) {
        TZLog.d(TAG, "isIconIsFromGooglePlay iconImageUrl = " + iconImageUrl);
        boolean ret = false;
        if (iconImageUrl != null) {
            if (iconImageUrl.contains("storage.googleapis.com")) {
                TZLog.d(TAG, "isIconIsFromGooglePlay is download");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when either the call-to-action text or the advertiser name contains one of the keywords
     * in containXIAZAIWords; a null ad gives false.
     */
    public static boolean isLSXiaZai(com.facebook.ads.NativeAd nativeAd) {
        boolean ret = false;
        if (nativeAd != null) {
            String callToActionString = nativeAd.getAdCallToAction();
            String title = nativeAd.getAdvertiserName();
            TZLog.i(TAG, "isLSXiaZai title = " + title + "  callToActionString = " + callToActionString);
            if (containXIAZAIWords(callToActionString) || containXIAZAIWords(title)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Follows a fixed chain of private field names to reach a string, parses it as JSON and reads
     * "app_id". Every exception is caught, so any missing field, null link or bad JSON yields
     * null. For example, a null final field becomes the text "null", which fails to parse as an
     * object.
     */
    public static String getAdmobPackageName(NativeAd unifiedNativeAd) {
        String pn = null;
        try {
            Field field = unifiedNativeAd.getClass().getDeclaredField("zzGS");
            field.setAccessible(true);
            Object i = field.get(unifiedNativeAd);

            Field field_1 = i.getClass().getDeclaredField("zzrp");
            field_1.setAccessible(true);
            Object k = field_1.get(i);

            Field field_2 = k.getClass().getDeclaredField("j");
            field_2.setAccessible(true);
            Object m = field_2.get(k);

            Field field_3 = m.getClass().getDeclaredField("f");
            field_3.setAccessible(true);
            String data = "" + field_3.get(m);
            JSONObject bjob = new JSONObject(data);
            pn = bjob.getString("app_id");
            TZLog.i(TAG, "getAdmobPackageName packageName = " + pn);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pn;
    }

    /**
     * Walks from the object's class up the superclass chain and stops before Object, returning the
     * first declared field with that name, or null. Each class without the field prints a stack
     * trace; a null obj throws.
     */
    public static Field getFeild(Object obj, String name) {
        Class<?> clazz = obj.getClass();
        while (clazz != java.lang.Object.class) {//循环向上转型，获取对象的DeclaredField
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; apply writes asynchronously, so the value is visible in
     * memory at once but may not yet be on disk.
     */
    public static void saveValueForFetchAdUseThread(Context context, int value) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(FETCH_AD_USE_WHICH_THREAD, 0);
        sp.edit().putInt(FETCH_AD_USE_MAIN_THREAD, value).apply();
    }

    /**
     * Returns 0 when nothing has been saved yet.
     */
    public static int getValueForFetchAdUseThread(Context context) {
        SharedPreferences sp;
        int flag;
        sp = context.getSharedPreferences(FETCH_AD_USE_WHICH_THREAD, 0);
        flag = sp.getInt(FETCH_AD_USE_MAIN_THREAD, 0);
        return flag;
    }

    /**
     * Case-insensitive substring test against a fixed keyword list; a null string gives false. For
     * example, "Download now" matches "Download".
     */
    public static boolean containXIAZAIWords(String str) {
        return containsIgnoreCase(str, "Instala")
                || containsIgnoreCase(str, "Installent")
                || containsIgnoreCase(str, "Instalam")
                || containsIgnoreCase(str, "下载")
                || containsIgnoreCase(str, "安装")
                || containsIgnoreCase(str, "下載")
                || containsIgnoreCase(str, "install")
                || containsIgnoreCase(str, "Download")
                || containsIgnoreCase(str, "Get App")
                || containsIgnoreCase(str, "Play Now")
                || containsIgnoreCase(str, "Get it now")
                || containsIgnoreCase(str, "Play Game")
                ;
    }

    /**
     * An empty searchStr matches any non-null str. The loop tries each start position from the
     * last possible one down to 0. For "Install Now" (11 chars) and "install" (7 chars), it tries
     * positions 4 down to 0 and matches at 0. A searchStr longer than str makes the start
     * negative, so it returns false.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0)
            return true;

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }
        return false;
    }

    public static String getValueWithUrlKey(String url, String key) {
        UrlStructure testURL = new UrlStructure(url);
        return testURL.getValueWithKey(key);
    }
}
