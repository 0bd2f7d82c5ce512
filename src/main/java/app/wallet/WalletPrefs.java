/*
 * Stores wallet state in one SharedPreferences file through static getters and setters. JSON
 * configs and grade info go in as strings and are parsed with Gson on read, giving null when
 * absent or invalid. Doubles are stored as their raw long bits. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package app.wallet;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.core.app.im.datatype.DTWalletPointGetRateConfigResponse;
import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.mvp.modules.point.model.PointGradeInfo;
import me.core.app.im.util.SPUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 钱包本地 SharedPreferences 统一访问类。
 */
public abstract class WalletPrefs {

    /**
     * Opened when the class first loads, so SPUtils must be usable before any WalletPrefs call.
     */
    public static final SharedPreferences PREFS = SPUtils.getSharedPreferences("local_info_for_wallet");

    // ---------- 1. 基础身份 ----------

    public static void setUid(String uid) {
        PREFS.edit().putString("uid", uid).apply();
    }

    public static String getUid() {
        return PREFS.getString("uid", "");
    }

    public static void setSourceVer(int sourceVer) {
        PREFS.edit().putInt("sourceVer", sourceVer).apply();
    }

    public static int getSourceVer() {
        // -1 means no source version has been stored yet.
        return PREFS.getInt("sourceVer", -1);
    }

    // ---------- 2. 钱包配置 ----------

    public static void setOpenKeys(List<String> openKeys) {
        // A null list leaves the stored set unchanged.
        if (openKeys == null) return;
        // Copying to a HashSet drops duplicates and any order, so only membership survives.
        Set<String> keys = new HashSet<>(openKeys);
        PREFS.edit().putStringSet("openKeys", keys).apply();
    }

    public static boolean isOpenKey(String key) {
        if (TextUtils.isEmpty(key)) return false;
        // Returns false for a missing set, just as for a key that is absent.
        Set<String> openKeys = PREFS.getStringSet("openKeys", null);
        if (openKeys == null) return false;
        return openKeys.contains(key);
    }

    public static void setWalletInviteConfig(String configJson) {
        // The stored config is kept unchanged when StringUtils.isEmpty reports the input as unusable.
        if (StringUtils.isEmpty(configJson)) return;
        PREFS.edit().putString("walletInviteConfig", configJson).apply();
    }

    public static DTWalletPointInviteConfigResponse getWalletInviteConfig() {
        String configJson = PREFS.getString("walletInviteConfig", "");
        // An empty string means no config has been stored, since the setters never store empty
        // input.
        if ("".equals(configJson)) return null;
        try {
            // Malformed JSON is caught and returns null, the same as a missing config.
            return new Gson().fromJson(configJson, DTWalletPointInviteConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setWalletRateConfig(String configJson) {
        // Empty input is ignored, so the previous rate config stays in place.
        if (StringUtils.isEmpty(configJson)) return;
        PREFS.edit().putString("walletRateConfig", configJson).apply();
    }

    public static DTWalletPointGetRateConfigResponse getWalletRateConfig() {
        String configJson = PREFS.getString("walletRateConfig", "");
        if ("".equals(configJson)) return null;
        try {
            return new Gson().fromJson(configJson, DTWalletPointGetRateConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setLocalTokenNumber(double tokenNumber) {
        // SharedPreferences has no double type, so the value's bits are stored in a long. For
        // example, 1.0 is stored as its long bit pattern and restored exactly.
        PREFS.edit().putLong("localTokenNumber", Double.doubleToRawLongBits(tokenNumber)).apply();
    }

    public static double getLocalTokenNumber() {
        // Without this check a missing key would come back as long 0, which also decodes to 0.0.
        if (!PREFS.contains("localTokenNumber")) {
            return 0.0D;
        }
        return Double.longBitsToDouble(PREFS.getLong("localTokenNumber", 0));
    }

    // ---------- 3. 开关 ----------

    public static void setPointOpen(int isPointOpen) {
        PREFS.edit().putInt("isPointOpen", isPointOpen).apply();
    }

    public static void setValidRewardCodeOpenValue(int value) {
        PREFS.edit().putInt("validRewardCodeOpenValue", value).apply();
    }

    // ---------- 4. 展示控制 ----------

    public static boolean isEnterShowNeeded() {
        // Defaults to true when nothing has been stored.
        return PREFS.getBoolean("enterShowNeeded", true);
    }

    public static void setPointGradeInfo(PointGradeInfo pointGradeInfo) {
        // A null argument leaves the stored info unchanged.
        if (pointGradeInfo == null) return;
        PREFS.edit().putString("pointGradeInfo", new Gson().toJson(pointGradeInfo)).apply();
    }

    public static PointGradeInfo getPointGradeInfo() {
        String infoStr = PREFS.getString("pointGradeInfo", "");
        if (TextUtils.isEmpty(infoStr)) return null;
        try {
            return new Gson().fromJson(infoStr, PointGradeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------- 5. 累计计数 ----------

    /** 叠加累计值,返回新累计值。 */
    public static double addPointGetCount(double distance) {
        // Reads the stored total, adds the argument and writes the sum. For example, 2.5 stored
        // plus 1.5 saves and returns 4.0, and a negative argument lowers the total.
        double newer = getPointGetCount() + distance;
        PREFS.edit().putLong("pointGetCount", Double.doubleToRawLongBits(newer)).apply();
        return newer;
    }

    public static double getPointGetCount() {
        if (!PREFS.contains("pointGetCount")) {
            return 0.0D;
        }
        return Double.longBitsToDouble(PREFS.getLong("pointGetCount", 0));
    }

    public static void clearPointGetCount() {
        // Long 0 decodes to 0.0, so this resets the count without removing the key.
        PREFS.edit().putLong("pointGetCount", 0).apply();
    }

    // ---------- 6. 工具 ----------

    public static void clearAll() {
        // Removes every key in this file, including uid, configs and counters.
        PREFS.edit().clear().apply();
    }
}
