package me.dt.libbase.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Key-value storage in named files, kept in the app's SharedPreferences files of the same names.
 * The two-argument forms use the default file.
 */
public class MMKVManager {
    private static final String DEFAULT_FILE = "mmkv.default";
    private static final MMKVManager INSTANCE = new MMKVManager();
    private Context context;

    public static MMKVManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    public SharedPreferences getSharedPreference(String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The files are already where this manager keeps its data, so they need no copying.
     */
    public void migrateFromSharedPreferences(Context context, HashSet<String> fileNames) {
    }

    public void removeAll(String fileName) {
        getSharedPreference(fileName).edit().clear().apply();
    }

    public Map<String, Object> getAll(String fileName) {
        return (Map<String, Object>) getSharedPreference(fileName).getAll();
    }

    public String[] allKeys(String fileName) {
        Set<String> keys = getSharedPreference(fileName).getAll().keySet();
        return keys.toArray(new String[0]);
    }

    public boolean getBoolean(String fileName, String key, boolean defaultValue) {
        return getSharedPreference(fileName).getBoolean(key, defaultValue);
    }

    public float getFloat(String fileName, String key, float defaultValue) {
        return getSharedPreference(fileName).getFloat(key, defaultValue);
    }

    public int getInt(String fileName, String key, int defaultValue) {
        return getSharedPreference(fileName).getInt(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getInt(DEFAULT_FILE, key, defaultValue);
    }

    public long getLong(String fileName, String key, long defaultValue) {
        return getSharedPreference(fileName).getLong(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(DEFAULT_FILE, key, defaultValue);
    }

    public String getString(String fileName, String key, String defaultValue) {
        return getSharedPreference(fileName).getString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getString(DEFAULT_FILE, key, defaultValue);
    }

    public void put(String key, Object value) {
        put(DEFAULT_FILE, key, value);
    }

    /** Stores String, Integer, Long, Float, Boolean and Set&lt;String&gt; as such, anything else as its string form. */
    public void put(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreference(fileName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
