/*
 * Static helpers for native ads: a keyword test for call-to-action text, a null-safe headline
 * read, and a test of a category against nine fixed values. A matching check looks for those same
 * values in the AdConfig black list. The rest converts between int arrays, Integer lists and
 * comma-separated id strings, and joinIds and parseIdList undo each other for well-formed input.
 * The methods share no state.
 */
package app.ad.util;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.util.LocalDebugConfig;

import org.apache.commons.lang.StringUtils;

public abstract class AdUtils {
    /**
     * Case-insensitive substring match against the keywords listed below, so "INSTALL NOW" or
     * "Download free" both match. With the local debug flag on, any text counts; otherwise a null
     * text matches nothing.
     */
    public static boolean isInstallButtonText(String text) {
        if (LocalDebugConfig.isLocalDebug) {
            return true;
        }
        // Instala, Installent, Instalam, 下载, 安装, 下載, install, Download, Get App, Play Now, Get it now, Play Game, kurmak, 下載安裝, 下载安装
        return StringUtils.containsIgnoreCase(text, "Instala") || StringUtils.containsIgnoreCase(text, "Installent") || StringUtils.containsIgnoreCase(text, "Instalam")
                || StringUtils.containsIgnoreCase(text, "下载") || StringUtils.containsIgnoreCase(text, "安装") || StringUtils.containsIgnoreCase(text, "下載")
                || StringUtils.containsIgnoreCase(text, "install") || StringUtils.containsIgnoreCase(text, "Download") || StringUtils.containsIgnoreCase(text, "Get App")
                || StringUtils.containsIgnoreCase(text, "Play Now") || StringUtils.containsIgnoreCase(text, "Get it now") || StringUtils.containsIgnoreCase(text, "Play Game")
                || StringUtils.containsIgnoreCase(text, "kurmak") || StringUtils.containsIgnoreCase(text, "下載安裝") || StringUtils.containsIgnoreCase(text, "下载安装");
    }

    public static String getHeadline(NativeAd nativeAd) {
        // Never returns null: a missing ad or a missing headline gives an empty string.
        if (nativeAd != null && nativeAd.getHeadline() != null) {
            return nativeAd.getHeadline();
        } else {
            return "";
        }
    }

    public static List<Integer> toIntList(int[] _array) {
        // Always returns a new mutable list in array order; a null or empty array yields an empty
        // list rather than null.
        List<Integer> list = new ArrayList<Integer>();
        if (null != _array && _array.length > 0) {
            for (int value : _array) {
                list.add(value);
            }
        }
        return list;
    }

    public static boolean isAdCategory(int category) {
        // hasAdCategoryConfig checks these same nine values against the AdConfig black list.
        return category == 28
                || category == 34
                || category == 3
                || category == 22
                || category == 33
                || category == 39
                || category == 112
                || category == 111
                || category == 110
                ;
    }

    /**
     * Stops at the first black-listed value, so AdConfig.getInstance() is queried at most nine
     * times.
     */
    public static boolean hasAdCategoryConfig() {
        // True if any one of the nine categories is in the AdConfig black list.
        return AdConfig.getInstance().isAdInBlackList(28)
                || AdConfig.getInstance().isAdInBlackList(34)
                || AdConfig.getInstance().isAdInBlackList(3)
                || AdConfig.getInstance().isAdInBlackList(22)
                || AdConfig.getInstance().isAdInBlackList(33)
                || AdConfig.getInstance().isAdInBlackList(39)
                || AdConfig.getInstance().isAdInBlackList(112)
                || AdConfig.getInstance().isAdInBlackList(111)
                || AdConfig.getInstance().isAdInBlackList(110)
                ;
    }

    public static String joinIds(List<Integer> ids) {
        // Builds "a,b,c" with no trailing comma, e.g. [3, 28] gives "3,28". An empty list gives
        // "", and the list itself must not be null.
        String ids_str = "";
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                ids_str += ",";
            }
            ids_str += ids.get(i);
        }
        return ids_str;
    }

    // merge two lists into a new list, duplicates are kept
    public static List<Integer> mergeLists(List<Integer> list1, List<Integer> list2) {
        // Null or empty inputs add nothing. Elements are unboxed to int, so a null element inside
        // either list throws.
        List<Integer> lists = new ArrayList<Integer>();
        if (null != list1 && list1.size() > 0) {
            for (int v : list1) {
                lists.add(v);
            }
        }
        if (null != list2 && list2.size() > 0) {
            for (int v : list2) {
                lists.add(v);
            }

        }
        return lists;
    }

    public static List<Integer> parseIdList(String ids) {

        // Tokens that fail Integer.parseInt are skipped after a stack trace is printed. For
        // example "3,x,28" gives [3, 28], " 28" with a leading space is skipped, and "" gives an
        // empty list because split returns one empty token. The string itself must not be null.
        List<Integer> result = new ArrayList<>();
        for(String str: ids.split(",")){
            try {
                result.add(Integer.parseInt(str));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

}
