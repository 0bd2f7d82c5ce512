package app.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Settings of the promoted-app offers. putValue stages values until commit; the put methods
 * write at once. The user-config file keeps which user the offer belongs to and is not cleared.
 */
public class PromotePrefs {
    private static Context context;
    private static SharedPreferences.Editor staged;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences prefs(String name) {
        return (context != null ? context : DTApplication.getInstance()).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs("promote_prefs");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** Booleans, ints, longs and strings are staged; other values are stored as text. */
    public static synchronized void putValue(String key, Object value) {
        if (staged == null) {
            staged = prefs().edit();
        }
        if (value instanceof Boolean) {
            staged.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            staged.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            staged.putLong(key, (Long) value);
        } else {
            staged.putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public static synchronized void commit() {
        if (staged != null) {
            staged.apply();
            staged = null;
        }
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    public static long getUserConfigLong(String key, long defValue) {
        return prefs("promote_user_config").getLong(key, defValue);
    }

    public static void putUserConfigLong(String key, long value) {
        prefs("promote_user_config").edit().putLong(key, value).apply();
    }
}
