package me.core.app.im.util;

import android.content.SharedPreferences;

/**
 * The secure store: values kept encrypted in "local_security", apart from the plain settings.
 */
public class SharedPreferencesUtilForLocalSecurity {
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences("local_security");

    public static void saveSecurityNameValuePair(String name, String value) {
        localInfo.edit().putString(name, DtUtil.encryptText(value)).apply();
    }

    /** The stored value, or "" when none is stored. */
    public static String getSecurityValue(String name) {
        String text = localInfo.getString(name, "");
        return text.isEmpty() ? "" : DtUtil.decryptText(text);
    }
}
