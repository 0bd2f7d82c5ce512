/*
 * Gives callers direct access to the country code preference store, so reading, writing and
 * committing are up to them; ToDeactive empties it.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtilForCountryCode {

    //REG CountryCode
    public static final String SHAREPREFERENCE_NAME_COUNTRYCODE = "local_info_countrycode";
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_COUNTRYCODE);

    public static SharedPreferences getCountryCodeLocal() {
        return localInfo;
    }

    /**
     * Returns a new editor on each call; changes are lost unless the caller applies or commits
     * that same editor.
     */
    public static SharedPreferences.Editor getCountryCodeLocalEditor() {
        return localInfo.edit();
    }

    public static void ToDeactive() {
        localInfo.edit().clear().commit();
    }

    public static Map<String, ?> getAll() {
        return SPUtils.getAll(SHAREPREFERENCE_NAME_COUNTRYCODE);
    }

}
