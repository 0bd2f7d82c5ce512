/*
 * Stores the in-app language choice as one of the integer codes below, under "current_language" in
 * the "elrania_local_language" file through SPUtils, and tells whether the active language is
 * Chinese.
 */
package me.core.app.im.util;

import android.content.Context;

import java.util.Locale;

import me.core.app.im.manager.DTApplication;

public class SharedPreferenceUtilSwitchLanguage {

    public static final String SHAREPREFERENCE_NAME = "elrania_local_language";

    // 应用内语言
    // 自动
    public final static int AUTO = 0;
    // 英语(美国)
    public final static int ENGLISH = 1;
    // 西班牙
    public final static int ESPANOL = 2;
    // 法国
    public final static int FRANCE = 3;
    // 葡萄牙
    public final static int PORTUGUES = 4;
    // 土耳其
    public final static int TURKEY = 5;
    // 简体中文
    public final static int SIMPLE_CHINESE = 6;
    // 繁体中文(臺灣)
    public final static int TR_CHINESE = 7;
    // 繁体中文(香港)
    public final static int TR_CHINESE_HK = 8;


    /**
     * Read local properties from preference
     */
    private static final String LOCAL_LANGUAGE = "current_language";

    /**
     * Returns AUTO (0) without reading storage when context is null. Otherwise it returns the
     * stored code, or AUTO if none is stored, cast to Integer.
     */
    public static int getCurrentLanguage(Context context) {
        int currentLanguage = 0;
        if (context != null) {
            currentLanguage = (Integer) SPUtils.get(SHAREPREFERENCE_NAME, LOCAL_LANGUAGE, AUTO);
        }

        return currentLanguage;
    }

    /**
     * Reads the stored code through the application context, not the one passed in. Codes 6, 7 and
     * 8 give true. Under AUTO, the result is true only when the device locale's country is CN or
     * TW, so an AUTO setting with country HK gives false. Any other code gives false.
     */
    public static boolean isChineseLanguage(Context context) {
        boolean isChina = false;
        if (context != null) {
            int providerId = getCurrentLanguage(DTApplication.getInstance().getApplicationContext());
            if (providerId == SIMPLE_CHINESE || providerId == TR_CHINESE
                    || providerId == TR_CHINESE_HK) {
                isChina = true;
            } else if (providerId == AUTO) {
                Locale currentLocale = context.getResources().getConfiguration().locale;
                if ("CN".equals(currentLocale.getCountry()) || "TW".equals(currentLocale.getCountry())) {
                    isChina = true;
                }
            }
        }

        return isChina;
    }

    /**
     * Stores the code as given, without checking it against the constants; context is not
     * consulted.
     */
    public static void setLanguage(Context context, int language) {
        SPUtils.put(SHAREPREFERENCE_NAME, LOCAL_LANGUAGE, language);
    }

}
