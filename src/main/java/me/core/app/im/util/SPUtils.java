/*
 * Keeps key-value settings in named MMKV stores through MMKVManager, and uses the store
 * "me.core.app.im" when no file name is given. Most methods first call checkMMKVInitialState, so
 * the manager is set up on first use with the application instance. The typed getters that take a
 * fileName call the manager directly without that check, so the manager must already be
 * initialized when they run. The generic get chooses a typed getter from the runtime type of the
 * default value. getObject and saveObject keep any Serializable object as Base64 text of its Java
 * serialization, stored under a String key. Overloads chain from key-only, to fileName, to the
 * Context form.
 */
package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Map;

import me.core.app.im.manager.DTApplication;
import me.dt.libbase.mmkv.MMKVManager;
import me.syvovik.app.im.log.TZLog;

/**
 * Utility class BY SHARED PREFERENCES.
 */
public class SPUtils {

    private static final String TAG = SPUtils.class.getSimpleName();

    /**
     * Store name used by every overload that takes no fileName.
     */
    private static final String DEFAULT_FILE_NAME = "me.core.app.im";

    /**
     * 检查MMKV是否初始化
     */
    private static void checkMMKVInitialState(){
        // Initialization happens only while the manager reports itself uninitialized, so repeated
        // calls only pay for this check.
        if (!MMKVManager.getInstance().isInitialized()){
            MMKVManager.getInstance().init(DTApplication.getInstance());
        }
    }

    /**
     * 清除指定fileName下的所有数据
     */
    public static void clear(String fileName) {
        checkMMKVInitialState();
        // Removes every key in the named store, leaving other stores untouched.
        MMKVManager.getInstance().removeAll(fileName);
    }

    /**
     * 获取指定fileName下，是否存在指定key的数据
     */
    public static boolean contains(String fileName, String key) {
        checkMMKVInitialState();
        // Membership is answered through the SharedPreferences view of the store, not through a
        // typed getter.
        SharedPreferences sp = getSharedPreferences(fileName);
        return sp.contains(key);
    }

    /**
     * 获取了默认 me.core.app.im 下的指定key的Object数据（该方法无法获取String\Integer\Float\Boolean\Long以外的数据）
     */
    public static Object get(String key, Object defaultObject) {
        // Example: get("k", 5) goes to getInt on the default store and returns a boxed Integer.
        return get(DEFAULT_FILE_NAME, key, defaultObject);
    }

    /**
     * 获取指定fileName下的所有数据
     */
    public static Map<String, Object> getAll(String fileName) {
        checkMMKVInitialState();
        return MMKVManager.getInstance().getAll(fileName);
    }

    /**
     * 获取指定fileName下所有key
     */
    public static String[] getAllKeys(String fileName) {
        checkMMKVInitialState();
        String[] result = MMKVManager.getInstance().allKeys(fileName);
        // A null key array from the manager becomes an empty array, so callers can always iterate
        // the result.
        if(result == null){
            result = new String[0];
        }
        return result;
    }

    /**
     * 获取指定fileName下，指定key的boolean数据
     * @param defaultValue   默认值
     */
    public static boolean getBoolean(String fileName, String key, boolean defaultValue) {
        // Has no initialization check, unlike the generic get path.
        return MMKVManager.getInstance().getBoolean(fileName, key, defaultValue);
    }

    /**
     * 获取指定fileName下，指定key的folat数据
     * @param defaultValue   默认值
     */
    public static float getFloat(String fileName, String key, float defaultValue) {
        return MMKVManager.getInstance().getFloat(fileName, key, defaultValue);
    }

    /**
     * 获取指定fileName下，指定key的int数据
     * @param defaultValue   默认值
     */
    public static int getInt(String fileName, String key, int defaultValue) {
        return MMKVManager.getInstance().getInt(fileName, key, defaultValue);
    }

    /**
     * 获取指定fileName下，指定key的long数据
     * @param defaultValue   默认值
     */
    public static long getLong(String fileName, String key, long defaultValue) {
        return MMKVManager.getInstance().getLong(fileName, key, defaultValue);
    }

    /**
     * 获取指定fileName下，指定key的非String\Integer\Float\Boolean\Long以外的数据
     */
    public static Object getObject(String fileName, String key, Context context) {
        checkMMKVInitialState();
        Object obj = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            SharedPreferences sharePreference = MMKVManager.getInstance().getSharedPreference(fileName);
            // An absent key returns null at once; the finally block still runs and finds both
            // streams null.
            String base64 = sharePreference.getString(key, null);
            if (base64 == null) {
                return null;
            }
            // Decoded with NO_PADDING, the same flag saveObject encodes with, so the two flags
            // must change together.
            byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.NO_PADDING);
            bis = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bis);
            // Any failure, such as bad Base64 text, a stream that is not a serialized object, or
            // an unknown class, is swallowed, and obj stays null.
            obj = ois.readObject();
        } catch (Exception e) {
            // 读取失败时返回 null
        } finally {
            // The object stream is closed before the byte stream it wraps.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     *  获取指定fileName下的SharedPreferences数据
     */
    public static SharedPreferences getSharedPreferences(String fileName) {
        checkMMKVInitialState();
        SharedPreferences sp = MMKVManager.getInstance().getSharedPreference(fileName);
        return sp;
    }

    /**
     * 获取指定fileName下，指定key的String数据
     * @param defaultValue  默认值
     */
    public static String getString(String fileName, String key, String defaultValue) {
        return MMKVManager.getInstance().getString(fileName, key, defaultValue);
    }

    /**
     * 将指定的SharedPreferences文件导入到MMKV
     */
    public static void migrateFromSharedPreferenceToMMKV(Context context,HashSet<String> fileNameHashSet) {
        MMKVManager.getInstance().migrateFromSharedPreferences(context,fileNameHashSet);
    }

    /**
     * 向 me.core.app.im 下，指定key放置数据
     * @param object  需要保存的数据
     */
    public static void put(String key, Object object) {
        put(DEFAULT_FILE_NAME, key, object);
    }

    /**
     * 保存指定fileName下，指定key的非String\Integer\Float\Boolean\Long以外的数据
     */
    public static void saveObject(String fileName, String key, Context context, Object object) {
        checkMMKVInitialState();
        // A null object writes nothing, and any value already stored under the key stays.
        if (object != null) {
            ByteArrayOutputStream baos = null;
            ObjectOutputStream oos = null;
            try {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                // Throws for an object that is not Serializable; the catch below logs the failure
                // and stores nothing.
                oos.writeObject(object);
                SharedPreferences sharePreference = MMKVManager.getInstance().getSharedPreference(fileName);
                // The serialized bytes become unpadded Base64 text so that they can be kept as an
                // ordinary String value.
                String base64 = new String(Base64.encode(baos.toByteArray(), Base64.NO_PADDING));
                SharedPreferences.Editor edit = sharePreference.edit();
                edit.putString(key, base64);
                // apply returns no result, so the success log below only means that nothing threw
                // up to this point.
                edit.apply();
                TZLog.i(TAG, "sp save object succeed ");
            } catch (Exception e) {
                TZLog.i(TAG, "sp save object fail ");
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 获取指定fileName下，指定key的Object数据（该方法无法获取String\Integer\Float\Boolean\Long以外的数据）
     */
    public static Object get(String fileName, String key, Object defaultObject) {
        // Uses the application instance as the Context.
        return get(DTApplication.getInstance(), fileName,key,defaultObject);
    }

    /**
     * 获取指定key的boolean类型的数值
     * @param defaultValue  默认值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * 获取指定key的float类型的数值
     * @param defaultValue  默认值
     */
    public static float getFloat(String key, float defaultValue) {
        return getFloat(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * 获取指定key的int类型的数值
     * @param defaultValue  默认值
     */
    public static int getInt(String key, int defaultValue) {
        return getInt(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * 获取指定key的long类型的数值
     * @param defaultValue  默认值
     */
    public static long getLong(String key, long defaultValue) {
        return getLong(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * 获取指定key的String数据
     */
    public static String getString(String key, String defaultValue) {
        return getString(DEFAULT_FILE_NAME, key, defaultValue);
    }

    /**
     * 向指定fileName下放置数据
     */
    public static void put(String fileName, String key, Object object) {
        put(DTApplication.getInstance(), fileName, key, object);
    }

    /**
     * 获取指定fileName下，指定key的Object数据（该方法无法获取String\Integer\Float\Boolean\Long以外的数据）
     */
    public static Object get(Context context, String fileName,String key, Object defaultObject) {
        checkMMKVInitialState();
        // The default's type decides what is read. A default of 0L reads a long, while a default
        // of 0 reads an int even if a long was stored. A null default or any other type returns
        // null, and callers that cast the result to a primitive would then get a
        // NullPointerException.
        if (defaultObject instanceof String) {
            return getString(fileName, key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return getInt(fileName, key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return getBoolean(fileName, key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return getFloat(fileName, key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return getLong(fileName, key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 往指定fileName下放置数据
     */
    public static void put(Context context, String fileName, String key, Object object) {
        checkMMKVInitialState();
        // Leaves all handling of the value's type to MMKVManager.put.
        MMKVManager.getInstance().put(fileName, key, object);
    }
}
