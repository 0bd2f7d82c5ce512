/*
 * Tracks app wall offer progress in the sow_insert_appwall_offer2 preferences with three JSON
 * lists: active offer records by name, records of installed offers, and per-ad-type daily install
 * counters. getOffer is the shared reader for the active list: it finds a record by name and can
 * take it out. On every call it also drops other records older than 36 hours, writing back only
 * when something changed. addOffer, setClicked and setInstalled build on it by removing a record
 * and then appending a new or merged one. That relies on apply() updating the in-memory values at
 * once, so the next read sees the removal. getInstall and setInstall keep an "adType#time#count"
 * string per ad type to cap installs per day.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import me.core.app.im.ad.CommonConfig;
import me.core.app.im.mvp.test.AdLimitStore;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.superofferwall.OfferProgressRecord;

public class SPUtilInsertAppWallOffer {
    private final static String TAG = SPUtilInsertAppWallOffer.class.getSimpleName();
    //插入offer文件存放目录
    public static final String FILE_NAME = "sow_insert_appwall_offer2";
    private static final String SIMPLE_OFFER_LIST = "simple_offer_list";
    private static final String INSTALL_LIST = "install_list";
    private static final String SIMPLE_OFFER_LIST_INSTALLED = "simple_offer_list_installed";
    /**
     * 36 * 60 * 60 * 1000 = 129,600,000 ms, which fits in int before widening to long.
     */
    private static final long LIMIT_TIME = 36 * 60 * 60 * 1000; //36小时
    private static SharedPreferences sp = SPUtils.getSharedPreferences(FILE_NAME);
    /**
     * One Editor is shared by all methods, and every apply() commits what was put on it.
     */
    private static SharedPreferences.Editor editor = sp.edit();

    /**
     * 获取点击状态
     */
    public static OfferProgressRecord getClicked(String keyName) {
        return getOffer(keyName, false);
    }

    /**
     * 设置点击状态
     */
    public static boolean setClicked(String keyName, boolean clicked) {
        OfferProgressRecord offer = getOffer(keyName, true);
        if (offer != null && !TextUtils.isEmpty(offer.getName())) {
            if (clicked) {
                offer.updateMaxProgress(System.currentTimeMillis());
                addOffer(offer);
            }
            //else 暂时不用
            return true;
        }
        return false;
    }

    /**
     * True when the installed list holds a record whose name equals packageName exactly.
     */
    public static boolean getInstalled(String packageName) {
        String installedOfferListJson = sp.getString(SIMPLE_OFFER_LIST_INSTALLED, "[]");
        Type type = new TypeToken<ArrayList<OfferProgressRecord>>() {
        }.getType();
        ArrayList<OfferProgressRecord> installedOfferList = new Gson().fromJson(installedOfferListJson, type);
        if (installedOfferList != null && installedOfferList.size() > 0) {
            for (OfferProgressRecord offer : installedOfferList) {
                if (TextUtils.equals(offer.getName(), packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the active record for packageName into the installed list, with its current progress
     * set to now. The record leaves the active list even when an installed entry with that name
     * already exists; in that case nothing is added.
     */
    public static void setInstalled(String packageName) {
        OfferProgressRecord offer = getOffer(packageName, true);
        if (offer == null || TextUtils.isEmpty(offer.getName())) {
            return;
        }
        String installedOfferListJson = sp.getString(SIMPLE_OFFER_LIST_INSTALLED, "[]");
        Type type = new TypeToken<ArrayList<OfferProgressRecord>>() {
        }.getType();
        ArrayList<OfferProgressRecord> installedOfferList = new Gson().fromJson(installedOfferListJson, type);
        if (installedOfferList == null) {
            installedOfferList = new ArrayList<>();
        } else {
            for (OfferProgressRecord offerProgressRecord : installedOfferList) {
                if (TextUtils.equals(offerProgressRecord.getName(), offer.getName())) {
                    return; //offer installed过直接返回
                }
            }
        }
        offer.setCurrentProgress(System.currentTimeMillis()); //复用当前进度时间
        installedOfferList.add(offer);
        editor.putString(SIMPLE_OFFER_LIST_INSTALLED, new Gson().toJson(installedOfferList)).apply();
    }

    //根据广告类型获取配置的安装量
    private static int getAdLimitConfig(int adType) {
        int[][] adLimitConfig;
        if (TestAdFlags.getInstance().isTestModeActive()) {//是否测试
            adLimitConfig = AdLimitStore.loadAdLimit();
        } else {
            adLimitConfig = CommonConfig.getAppWallOfferConfig().adLimit;
        }

        int adLimit = 0;
        for (int[] adTypeAdNumOnce : adLimitConfig) {
            if (adTypeAdNumOnce[0] == adType) {
                adLimit = adTypeAdNumOnce[1];
                break;
            }
        }
        return adLimit;
    }

    /**
     * True when today's counter for adType has reached its limit. Example: "5#<a time today>#3"
     * with a limit of 3 gives true; the same string from yesterday gives false, and so does a
     * missing entry.
     */
    public static boolean getInstall(int adType) {
        String installListJson = sp.getString(INSTALL_LIST, "[]");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> installList = new Gson().fromJson(installListJson, type);
        if (installList == null) {
            return false;
        }
        for (String adTypeTimeAdNum : installList) {
            // The "#" after the type keeps type 1 from matching an entry for type 12.
            if (!TextUtils.isEmpty(adTypeTimeAdNum) && adTypeTimeAdNum.startsWith(adType + "#")) {
                //一天最多获取x次
                if (TimeUtil.isToday(Long.parseLong(adTypeTimeAdNum.split("#")[1]))) {
                    // With no configured limit the limit is 0, so any entry from today counts as
                    // reached.
                    if (Integer.parseInt(adTypeTimeAdNum.split("#")[2]) >= getAdLimitConfig(adType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Increments today's counter for adType. A missing entry starts as "adType#now#1", and an
     * entry from an earlier day is reset to 1. An entry already at the limit is left as is, with
     * no write.
     */
    public static void setInstall(int adType) {
        String installListJson = sp.getString(INSTALL_LIST, "[]");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> installList = new Gson().fromJson(installListJson, type);
        if (installList == null) {
            installList = new ArrayList<>();
        }

        String targetAdTypeInstallListItem = null;
        // There is no break, so the last matching entry is the one used.
        for (String adTypeTimeAdNum : installList) {
            if (!TextUtils.isEmpty(adTypeTimeAdNum) && adTypeTimeAdNum.startsWith(adType + "#")) {
                targetAdTypeInstallListItem = adTypeTimeAdNum;
            }
        }

        if (targetAdTypeInstallListItem == null) {
            installList.add(adType + "#" + System.currentTimeMillis() + "#1");
        } else {
            if (!TimeUtil.isToday(Long.parseLong(targetAdTypeInstallListItem.split("#")[1]))) {
                installList.set(installList.indexOf(targetAdTypeInstallListItem), adType + "#" + System.currentTimeMillis() + "#1");
            } else {
                if (Integer.parseInt(targetAdTypeInstallListItem.split("#")[2]) >= getAdLimitConfig(adType)) {
                    return;
                } else {
                    // The timestamp is refreshed on each increment, e.g. "5#t1#2" becomes
                    // "5#now#3".
                    installList.set(installList.indexOf(targetAdTypeInstallListItem),
                            adType + "#" + System.currentTimeMillis() + "#" +
                                    (Integer.parseInt(targetAdTypeInstallListItem.split("#")[2]) + 1));
                }
            }
        }
        editor.putString(INSTALL_LIST, new Gson().toJson(installList)).apply();
    }

    //插入offer
    public static void setInsert(String keyName, int adType, float insertProgress) {
        addOffer(new OfferProgressRecord(keyName, adType, insertProgress));
    }

    //获取offer
    private static OfferProgressRecord getOffer(String targetOffer, boolean isDel) {
        String simpleOfferListJson = sp.getString(SIMPLE_OFFER_LIST, "[]");
        Type type = new TypeToken<ArrayList<OfferProgressRecord>>() {
        }.getType();
        ArrayList<OfferProgressRecord> simpleOfferList = new Gson().fromJson(simpleOfferListJson, type);
        if (simpleOfferList == null) {
            simpleOfferList = new ArrayList<>();
        }
        OfferProgressRecord targetOfferProgress = null;
        boolean isDataInvalid = false;
        Iterator<OfferProgressRecord> iterator = simpleOfferList.iterator();
        while (iterator.hasNext()) {
            OfferProgressRecord offerProgressItem = iterator.next();
            if (TextUtils.equals(offerProgressItem.getName(), targetOffer)) {
                if (!isDel) {
                    targetOfferProgress = offerProgressItem;
                } else {
                    iterator.remove();
                    targetOfferProgress = offerProgressItem;
                    isDataInvalid = true;
                }
            } else { //switch to remove invalid data
                if (offerProgressItem.getMaxProgress() + LIMIT_TIME < System.currentTimeMillis() //过期 progress time 是结束的时间
                        || offerProgressItem.getTimestamp() + LIMIT_TIME < System.currentTimeMillis()) { //过期 progress updateTime表示结束的时间
                    iterator.remove();
                    isDataInvalid = true;
                }
            }
        }

        // Writes only when a record was removed, so lookups that remove nothing do not rewrite the
        // file.
        if (isDataInvalid) {
            editor.putString(SIMPLE_OFFER_LIST, new Gson().toJson(simpleOfferList)).apply();
        }
        return targetOfferProgress;
    }

    //添加offer
    private static void addOffer(OfferProgressRecord targetOffer) {
        if (targetOffer == null || TextUtils.isEmpty(targetOffer.getName())) {
            return;
        }
        OfferProgressRecord cacheOffer = getOffer(targetOffer.getName(), true);//处理无效数据
        String simpleOfferListJson = sp.getString(SIMPLE_OFFER_LIST, "[]");
        Type type = new TypeToken<ArrayList<OfferProgressRecord>>() {
        }.getType();
        ArrayList<OfferProgressRecord> simpleOfferList = new Gson().fromJson(simpleOfferListJson, type);
        if (simpleOfferList == null) {
            simpleOfferList = new ArrayList<>();
        }
        if (cacheOffer == null) {
            simpleOfferList.add(targetOffer);
        } else {
            cacheOffer.updateMaxProgress(targetOffer.getMaxProgress());
            cacheOffer.updateTimestamp(targetOffer.getTimestamp());
            simpleOfferList.add(cacheOffer);
        }
        editor.putString(SIMPLE_OFFER_LIST, new Gson().toJson(simpleOfferList)).apply();
    }
}
