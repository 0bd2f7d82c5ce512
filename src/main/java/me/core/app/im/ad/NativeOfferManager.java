/*
 * Decides whether a super native offer may be shown for an ad type, and keeps per-ad-type
 * impression, click and install records in SharedPreferencesUtilForAd. One shared instance loads
 * its on/off switch and values from the app common config through initConfig. It also draws two
 * random numbers from 0 to 100 once, at construction. canShowSNO chains the checks: per-position
 * enable flag, ad category config, click rate, country click rate, daily click limit, install rate
 * and install quota. The three rate lookups are computed on first use and then reused from the
 * cache fields. dealSuperNativeOffer matches a package name against stored clicked items, pays a
 * reward through giveReward, records the install and rewrites the stored list.
 */
package me.core.app.im.ad;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import adinstall.AdInstallRecorder;
import app.ad.util.AdUtils;
import app.stats.GaTracker;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTSuperNativeOfferReportCmd;
import me.core.app.im.entity.SuperNativeOfferClick;
import me.core.app.im.entity.SuperNativeOfferClickItem;
import me.core.app.im.entity.SuperNativeOfferStatus;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeOfferManager {
    /**
     * -1 means not yet computed; getInClickRate stores 0 or 1 here on its first call and returns
     * that value afterwards. The cache is not keyed by ad type or position, so the first result
     * applies to every later call.
     */
    public int inClickRateCache = -1;
    /**
     * Same -1 / 0 / 1 cache for getInInstallRate, shared by all ad types and positions.
     */
    public int inInstallRateCache = -1;
    /**
     * Same -1 / 0 / 1 cache for getInClickRateForCountry, shared by all ad types.
     */
    public int inClickRateForCountryCache = -1;
    /**
     * Fixed for the life of the instance and used by both the position click rate check and the
     * country click rate check, so the two checks use the same draw.
     */
    public int clickRandom;
    /**
     * Separate draw used only by inInstallRate, so the install check is independent of the click
     * checks.
     */
    public int installRandom;
    /**
     * Only the value 1 enables offers; canShowSNO, reportNativeAd and every save method do nothing
     * useful with any other value.
     */
    public int superNativeOfferEnable;
    public int nativeAdClickWaitingTime;
    public double clickAMNativeValue;
    public double clickBDNativeValue;
    public double clickFBNativeValue;
    /**
     * Becomes true only after the setting string parses, so an empty or malformed setting leaves
     * the defaults in place and is read again on the next initConfig call.
     */
    public boolean configLoaded;


    public NativeOfferManager() {
        // Math.random() is in [0, 1), so adding 0.5 before truncating gives an int from 0 to 100
        // inclusive; for example 0.734 gives 73.4 + 0.5 = 73.9, which truncates to 73.
        clickRandom = (int)((double)(Math.random() * 100D) + 0.5D);
        installRandom = (int)((double)(Math.random() * 100D) + 0.5D);
        superNativeOfferEnable = 0;
        nativeAdClickWaitingTime = 3;
        clickAMNativeValue = 1.0D;
        clickBDNativeValue = 1.0D;
        clickFBNativeValue = 1.0D;
        configLoaded = false;
    }

    /**
     * The instance is created eagerly when SingletonHolder is first loaded, and every caller
     * shares its caches and random draws.
     */
    public static NativeOfferManager getInstance() {
        return NativeOfferManager.SingletonHolder.getInstance();
    }

    public static abstract class SingletonHolder {
        public static NativeOfferManager instance = new NativeOfferManager();

        public static NativeOfferManager getInstance() {
            return instance;
        }
    }

    /**
     * Only canShowSNO and reportNativeAd call this. The save methods rely on an earlier call
     * having set superNativeOfferEnable; until then it stays 0 and they save nothing.
     */
    public final void initConfig() {
        if (!configLoaded) {
            String superNativeOfferSetting = AppConfig.getInstance().getAppCommonConfig().superNativeOfferSetting;
            TZLog.d("bill sno SuperNativeOfferManager", "bill sno initConfig snoConfig = " + superNativeOfferSetting);
            if (!org.apache.commons.lang.StringUtils.isEmpty(superNativeOfferSetting)) {
                try {
                    JSONObject jsonObject = new JSONObject(superNativeOfferSetting);
                    // Keys missing from the JSON fall back to the same defaults the constructor
                    // set.
                    superNativeOfferEnable = jsonObject.optInt("superNativeOfferEnable", 0);
                    nativeAdClickWaitingTime = jsonObject.optInt("nativeAdClickWaitingTime", 3);
                    clickAMNativeValue = jsonObject.optDouble("clickAMNativeValue", 1.0D);
                    clickBDNativeValue = jsonObject.optDouble("clickBDNativeValue", 1.0D);
                    clickFBNativeValue = jsonObject.optDouble("clickFBNativeValue", 1.0D);
                    configLoaded = true;
                    TZLog.d(
                            "bill sno SuperNativeOfferManager",
                            "bill sno initConfig superNativeOfferEnable = "
                                    + superNativeOfferEnable
                                    + " nativeAdClickWaitingTime = "
                                    + nativeAdClickWaitingTime
                                    + " clickAMNativeValue = "
                                    + clickAMNativeValue
                                    + " clickBDNativeValue = "
                                    + clickBDNativeValue
                                    + "clickLSNativeValue = "
                                    + clickFBNativeValue
                    );
                } catch (JSONException e) {
                    // On a parse failure the fields keep whatever values they had and configLoaded
                    // stays false.
                    e.printStackTrace();
                }
            }

        }
    }

    // Returns 0 when no offer can be shown, 1 for a click offer, 2 for an install offer.
    // The checks always use ad position 8.
    public int canShowSNO(int adType, int adPosition) {
        int result = 0;
        // Must run before the enable check, or superNativeOfferEnable would still hold its default
        // of 0.
        initConfig();
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "canShowSNO superNativeOfferEnable JIANG_LI_NO");
            result = 0;
            return result;
        } else {
            // The key looked up is adType-8 in the same setting JSON; a missing key counts as
            // enabled, but an empty or unparsable setting counts as disabled.
            boolean enable = getAdEnable(adType, 8);
            if (!enable) {
                TZLog.d("bill sno "
                        + "SuperNativeOfferManager", "bill sno "
                        + "canShowSNO getAdEnable JIANG_LI_NO");
                result = 0;
                return result;
            } else {
                // Any ad category config blocks the offer for all ad types.
                boolean isNativeAdInBlackList = AdUtils.hasAdCategoryConfig();
                if (isNativeAdInBlackList) {
                    TZLog.d("bill sno "
                            + "SuperNativeOfferManager", "bill sno "
                            + "canShowSNO isNativeAdInBlackList JIANG_LI_NO");
                    result = 0;
                    return result;
                } else {
                    // Once cached, this result is reused even when a later call passes a different
                    // adType.
                    int isInClickRate = getInClickRate(adType, 8);
                    if (isInClickRate != 1) {
                        TZLog.d("bill sno "
                                + "SuperNativeOfferManager", "bill sno "
                                + "canShowSNO getInClickRate JIANG_LI_NO");
                        result = 0;
                        return result;
                    } else {
                        isInClickRate = getInClickRateForCountry(adType);
                        if (isInClickRate != 1) {
                            TZLog.d("bill sno "
                                    + "SuperNativeOfferManager", "bill sno "
                                    + "canShowSNO getInClickRateForCountry JIANG_LI_NO");
                            result = 0;
                            return result;
                        } else {
                            // Starts as 0. It becomes 1 when today's click limit still allows a
                            // click, and the install check below can raise it to 2.
                            int canShow = 0;
                            boolean hasNativeAdClickChance = hasNativeAdClickChance(adType, 8);
                            if (hasNativeAdClickChance) {
                                canShow = 1;
                            }
                            // Mode 2 replaces mode 1, and is chosen even when there is no click
                            // chance, as long as the install rate passes and the install quota for
                            // this ad type is not full.
                            int isInstallRate = getInInstallRate(adType, 8);
                            if (isInstallRate == 1) {
                                // refresh runs before the quota check so the check reads
                                // up-to-date install records.
                                AdInstallRecorder.refresh();
                                boolean isOfferQuotaFull = AdInstallRecorder.isOfferQuotaFull(adType);
                                if (!isOfferQuotaFull) {
                                    canShow = 2;
                                }
                            }
                            hasNativeAdClickChance = hasNativeAdInstallChance(adType);
                            TZLog.d("bill sno "
                                    + "SuperNativeOfferManager", "bill sno "
                                    + "canShowSNO hasNativeAdInatallChance = " + hasNativeAdClickChance);
                            boolean isOfferQuotaFullWithAdType = false;
                            AdInstallRecorder.refresh();
                            isOfferQuotaFullWithAdType = AdInstallRecorder.isOfferQuotaFull(adType);
                            TZLog.d("bill sno "
                                    + "SuperNativeOfferManager", "bill sno "
                                    + "canShowSNO isOfferQuotaFullWithAdType = " + isOfferQuotaFullWithAdType);
                            TZLog.d("bill sno "
                                    + "SuperNativeOfferManager", "bill sno "
                                    + "canShowSNO mode = " + canShow);
                            return canShow;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cache when it is not -1. Otherwise it evaluates inClickRate, stores 1 or 0 and
     * returns it, so adPosition only matters on the first call.
     */
    public int getInClickRate(int adType, int adPosition) {
        int isInClickRate = -1;
        if (inClickRateCache != isInClickRate) {
            isInClickRate = inClickRateCache;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInClickRate isInClickRate = "
                            + isInClickRate
            );
        } else {
            boolean inClickRate = inClickRate(adType, adPosition);
            isInClickRate = 0;
            if (inClickRate) {
                isInClickRate = 1;
            }

            inClickRateCache = isInClickRate;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInClickRate isInClickRate = "
                            + isInClickRate
            );
        }
        return isInClickRate;
    }

    /**
     * Same cache-or-compute pattern as getInClickRate, backed by inClickRateForCountryCache.
     */
    public int getInClickRateForCountry(int adType) {
        int isInClickRateForCountry = -1;
        if (inClickRateForCountryCache != isInClickRateForCountry) {
            isInClickRateForCountry = inClickRateForCountryCache;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInClickRateForCountry isInClickRateForCountry = "
                            + isInClickRateForCountry
            );
        } else {
            boolean inClickRateForCountry = inClickRateForCountry(adType);
            isInClickRateForCountry = 0;
            if (inClickRateForCountry) {
                isInClickRateForCountry = 1;
            }

            inClickRateForCountryCache = isInClickRateForCountry;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInClickRateForCountry isInClickRateForCountry = "
                            + isInClickRateForCountry
            );
        }
        return isInClickRateForCountry;
    }

    /**
     * Same cache-or-compute pattern, backed by inInstallRateCache and the independent
     * installRandom draw.
     */
    public int getInInstallRate(int adType, int adPosition) {
        int isInstallRates = -1;
        if (inInstallRateCache != isInstallRates) {
            isInstallRates = inInstallRateCache;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInInstallRate isInstallRate = " + isInstallRates
            );
        } else {
            boolean isInstallRates1 = inInstallRate(adType, adPosition);
            isInstallRates = 0;
            if (isInstallRates1) {
                isInstallRates = 1;
            }

            inInstallRateCache = isInstallRates;
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno canShowSNO getInInstallRate isInstallRate = " + isInstallRates
            );
        }
        return isInstallRates;
    }

    public double getClickFBNativeValue() {
        return clickFBNativeValue;
    }

    /**
     * Expects a KPI JSON such as {"adPosition": {"39-8": {"clickRate": 0.3}}} and looks up the
     * entry keyed adType-adPosition. It returns 0 when the KPI string is empty or unparsable, or
     * when the adPosition object or the entry is missing.
     */
    public final double getClickRate(int adType, int adPosition) {
        String superNativeOfferAdKpi = AdConfig.getInstance().getSuperNativeOfferAdKpi();
        if (org.apache.commons.lang.StringUtils.isEmpty(superNativeOfferAdKpi)) {
            return 0.0D;
        } else {
            String key = adType + "-" + adPosition;

            try {
                JSONObject clickRate = new JSONObject(superNativeOfferAdKpi);
                JSONObject adPositionObject = clickRate.optJSONObject("adPosition");
                JSONObject adPositionObject1 = null;
                if (adPositionObject != null) {
                    adPositionObject1 = adPositionObject.optJSONObject(key);
                }

                double clickRate1 = 0.0D;
                if (adPositionObject1 != null) {
                    // optDouble without a default gives NaN when the entry lacks clickRate;
                    // inClickRate then fails, because NaN is neither equal to 0 nor greater than
                    // clickRandom.
                    clickRate1 = adPositionObject1.optDouble("clickRate");
                }

                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno getInstallRate clickRate = " + clickRate1
                );
                return clickRate1;
            } catch (JSONException e) {
                e.printStackTrace();
                TZLog.d("bill sno SuperNativeOfferManager", "bill sno getClickRate clickRate = 0");
                return 0.0D;
            }
        }
    }

    /**
     * Reads the countryCode object of the same KPI JSON, keyed by the ad type alone, for example
     * {"countryCode": {"39": {"clickRate": 0.5}}}. Empty or unparsable input, or a missing object
     * or entry, gives 0.
     */
    public final double getClickRateForCountry(int adType) {
        String superNativeOfferAdKpi = AdConfig.getInstance().getSuperNativeOfferAdKpi();
        if (org.apache.commons.lang.StringUtils.isEmpty(superNativeOfferAdKpi)) {
            return 0.0D;
        } else {
            String key = adType + "";

            try {
                JSONObject clickRate = new JSONObject(superNativeOfferAdKpi);
                JSONObject countryAdObject = clickRate.optJSONObject("countryCode");
                JSONObject adPositionObject = null;
                if (countryAdObject != null) {
                    adPositionObject = countryAdObject.optJSONObject(key);
                }

                double clickRate1 = 0.0D;
                if (adPositionObject != null) {
                    // A missing clickRate inside an existing entry gives NaN, which makes
                    // inClickRateForCountry return false.
                    clickRate1 = adPositionObject.optDouble("clickRate");
                }

                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno getClickRateForCountry clickRate = " + clickRate1
                );
                return clickRate1;
            } catch (JSONException e) {
                e.printStackTrace();
                TZLog.d("bill sno "
                        + "SuperNativeOfferManager", "bill sno "
                        + "getClickRateForCountry clickRate = 0");
                return 0.0D;
            }
        }
    }

    /**
     * Same lookup as getClickRate but reads installRate from the adType-adPosition entry; a
     * missing installRate gives NaN, which inInstallRate treats as a failed check.
     */
    public final double getInstallRate(int adType, int adPosition) {
        String superNativeOfferAdKpi = AdConfig.getInstance().getSuperNativeOfferAdKpi();
        if (org.apache.commons.lang.StringUtils.isEmpty(superNativeOfferAdKpi)) {
            return 0.0D;
        } else {
            String key = adType + "-" + adPosition;

            try {
                JSONObject clickRate = new JSONObject(superNativeOfferAdKpi);
                JSONObject adPositionObject = clickRate.optJSONObject("adPosition");
                JSONObject adPositionObject1 = null;
                if (adPositionObject != null) {
                    adPositionObject1 = adPositionObject.optJSONObject(key);
                }

                double installRate = 0.0D;
                if (adPositionObject1 != null) {
                    installRate = adPositionObject1.optDouble("installRate");
                }

                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno getInstallRate installRate = " + installRate
                );
                return installRate;
            } catch (JSONException e) {
                e.printStackTrace();
                TZLog.d("bill sno SuperNativeOfferManager", "bill sno getInstallRate installRate = 0");
                return 0.0D;
            }
        }
    }

    /**
     * Reads a JSON object that maps adType-adPosition keys to a per-day click limit. An empty or
     * unparsable config, or a missing key, gives a limit of 1.
     */
    public final int getNativeAdClickLimit(int adType, int adPosition) {
        String key = adType + "-" + adPosition;
        String nativeAdClickLimitConfig = AdConfig.getInstance().getConfigData()
                .getNativeAdClickLimitString();
        TZLog.d("bill sno SuperNativeOfferManager", "bill sno getNativeAdClickLimit nativeAdClickLimitConfig = " + nativeAdClickLimitConfig + "  key = " + key);
        int nativeAdClickLimit = 1;
        if (!org.apache.commons.lang.StringUtils.isEmpty(nativeAdClickLimitConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(nativeAdClickLimitConfig);
                nativeAdClickLimit = jsonObject.optInt(key, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TZLog.d("bill sno SuperNativeOfferManager", "bill sno getNativeAdClickLimit nativeAdClickLimit = " + nativeAdClickLimit + "  key = " + key);
        return nativeAdClickLimit;
    }

    /**
     * A limit of 0 blocks clicks outright. Otherwise a click is allowed when the last recorded
     * click was on another day, or when today's count is below the limit. For example, with limit
     * 2 and count 2 today the answer is false; after midnight it is true again, because
     * saveNativeAdClick restarts the count.
     */
    public final boolean hasNativeAdClickChance(int adType, int adPosition) {
        boolean chance = false;
        int limit = getNativeAdClickLimit(adType, adPosition);
        if (limit == 0) {
            TZLog.d("bill sno SuperNativeOfferManager", "bill sno hasNativeAdClickChance chance = false because limit = 0");
            return false;
        } else {
            long lastClickTime = SharedPreferencesUtilForAd.getClickNativeAdTime(adType);
            int count = SharedPreferencesUtilForAd.getClickNativeAdCount(adType);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno hasNativeAdClickChance limit = "
                            + limit
                            + " lastClickTime = "
                            + lastClickTime
                            + " count = "
                            + count
            );
            if (!ToolsForTime.isSameDay(lastClickTime, System.currentTimeMillis()) || count < limit) {
                chance = true;
            }

            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno hasNativeAdClickChance chance = " + chance
            );
            return chance;
        }
    }

    /**
     * Returns isOfferQuotaFull unchanged, so true here means the install quota for the ad type is
     * full.
     */
    public final boolean hasNativeAdInstallChance(int adType) {
        AdInstallRecorder.refresh();
        return AdInstallRecorder.isOfferQuotaFull(adType);
    }

    /**
     * Scales the server rate to a percentage and passes when the fixed draw is strictly below it.
     * For example, a rate of 0.3 gives 30, which passes for a draw of 25 and fails for 30. A rate
     * of 0 always fails, and even a rate of 1.0 fails when the draw is 100.
     */
    public boolean inClickRate(int adType, int adPosition) {
        double clickRate = getClickRate(adType, adPosition);
        double localRate = clickRate * 100.0D;
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno inClickRate random = "
                        + clickRandom
                        + " serverClickRate = "
                        + localRate
        );
        boolean result = false;
        if (localRate == 0.0D) {
            result = false;
        } else if (clickRandom < localRate) {
            result = true;
        }

        return result;
    }

    /**
     * Compares the same clickRandom as inClickRate, so with position rate 0.4 and country rate 0.2
     * only draws 0 to 19 pass both checks.
     */
    public boolean inClickRateForCountry(int adType) {
        double clickRate = getClickRateForCountry(adType);
        double localRate = clickRate * 100.0D;
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno inClickRateForCountry random = "
                        + clickRandom
                        + " serverClickRate = "
                        + localRate
        );
        boolean result = false;
        if (localRate == 0.0D) {
            result = false;
        } else if (clickRandom < localRate) {
            result = true;
        }

        return result;
    }

    /**
     * Same percentage comparison as inClickRate, using installRandom; a rate of 0 or a missing
     * rate always fails.
     */
    public boolean inInstallRate(int adType, int adPosition) {
        double installRate = getInstallRate(adType, adPosition);
        double localRate = installRate * 100.0D;
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno inInstallRate random = "
                        + installRandom
                        + " serverInstallRate = "
                        + localRate
        );
        boolean result = false;
        if (localRate == 0.0D) {
            result = false;
        } else if (installRandom < localRate) {
            result = true;
        }

        return result;
    }

    /**
     * Reads superNativeOfferSetting directly and does not depend on configLoaded. A key such as
     * 39-8 counts as enabled when it is missing or equal to 1, and disabled for any other value.
     * An empty or unparsable setting gives false.
     */
    public final boolean getAdEnable(int adType, int adPosition) {
        boolean result;
        String snoConfig = AppConfig.getInstance().getAppCommonConfig().superNativeOfferSetting;
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno getAdEnable snoConfig = "
                        + snoConfig
        );
        result = false;
        String key = adType + "-" + adPosition;
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno getAdEnable snoConfig = "
                        + snoConfig
                        + "  key = "
                        + key
        );
        boolean enable = false;
        if (!org.apache.commons.lang.StringUtils.isEmpty(snoConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(snoConfig);
                enable = jsonObject.optInt(key, 1) == 1;
                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno getAdEnable enable = " + enable
                );
                result = enable;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void reportNativeAd(int adType) {
        initConfig();
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "reportNativeAd superNativeOfferEnable != 1");
        } else {
            GaTracker.getInstance()
                    .sendWatchVideo(
                            "sno",
                            "sno_report",
                            adType + "",
                            0L
                    );
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno reportNativeAd ...... adType = " + adType
            );
            // The stored status is the single JSON object that the save methods below keep for
            // this ad type; when nothing is stored, no report is sent.
            String superNativeOfferStatusString = SharedPreferencesUtilForAd
                    .getSuperNativeStatus(adType);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno reportNativeAd ...adType = "
                            + adType
                            + " superNativeOfferStatusString = "
                            + superNativeOfferStatusString
            );
            if (!org.apache.commons.lang.StringUtils.isEmpty(superNativeOfferStatusString)) {
                DTSuperNativeOfferReportCmd cmd = new DTSuperNativeOfferReportCmd();
                // Wraps the one stored object in brackets so the server receives a one-element
                // JSON array.
                cmd.json =
                        "[" + superNativeOfferStatusString + "]";
                // The command tag depends on the ad type.
                int reportTag = 1;
                if (adType == 39) {
                    reportTag = 2301;
                } else if (adType == 22) {
                    reportTag = 3100;
                }

                // The same tag is set on the command and passed to superNativeOfferReport.
                cmd.setCommandTag(reportTag);
                TpClient.getInstance().superNativeOfferReport(cmd, reportTag);
            }
        }
    }

    /**
     * Increments the stored impression count, or creates a record with impression 1. For an
     * existing record the stored adType and adPosition are kept and the adPosition argument is
     * ignored.
     */
    public void saveAdImpressionStatus(int adType, int adPosition) {
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveAdImpressionStatus superNativeOfferEnable != 1");
        } else {
            GaTracker.getInstance()
                    .sendWatchVideo(
                            "sno",
                            "sno_save_impression",
                            adType + "",
                            0L
                    );
            Gson gson = new Gson();
            String json = SharedPreferencesUtilForAd.getSuperNativeStatus(adType);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno saveAdImpressionStatus before jason = " + json
            );
            SuperNativeOfferStatus superNativeOfferStatus = new SuperNativeOfferStatus();
            if (!org.apache.commons.lang.StringUtils.isEmpty(json)) {
                // Gson fills the object from the stored JSON, so any fields it does not contain
                // keep their defaults in SuperNativeOfferStatus.
                superNativeOfferStatus = gson.fromJson(json, SuperNativeOfferStatus.class);
                superNativeOfferStatus
                        .setImpression(superNativeOfferStatus.getImpression() + 1);
            } else {
                superNativeOfferStatus.setAdPosition(adPosition);
                superNativeOfferStatus.setAdType(adType);
                superNativeOfferStatus.setImpression(1);
            }

            String newJson = gson.toJson(superNativeOfferStatus);
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveAdImpressionStatus after jason = " + newJson);
            SharedPreferencesUtilForAd.setSuperNativeStatus(adType, newJson);
        }
    }

    /**
     * Increments the stored click count. A new record starts with both click and impression set to
     * 1, so a first click also counts as one impression.
     */
    public void saveAdClickStatus(int adType, int adPosition) {
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveAdClickStatus superNativeOfferEnable != 1");
        } else {
            GaTracker.getInstance()
                    .sendWatchVideo(
                            "sno",
                            "sno_save_click",
                            adType + "",
                            0L
                    );
            Gson gson = new Gson();
            String json = SharedPreferencesUtilForAd.getSuperNativeStatus(adType);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno saveAdClickStatus before jason = " + json
            );
            SuperNativeOfferStatus superNativeOfferStatus = new SuperNativeOfferStatus();
            if (!org.apache.commons.lang.StringUtils.isEmpty(json)) {
                superNativeOfferStatus = gson.fromJson(json, SuperNativeOfferStatus.class);
                superNativeOfferStatus.setClick(superNativeOfferStatus.getClick() + 1);
            } else {
                superNativeOfferStatus.setAdPosition(adPosition);
                superNativeOfferStatus.setAdType(adType);
                superNativeOfferStatus.setClick(1);
                superNativeOfferStatus.setImpression(1);
            }

            String newJson = gson.toJson(superNativeOfferStatus);
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveAdClickStatus after jason = " + newJson);
            SharedPreferencesUtilForAd.setSuperNativeStatus(adType, newJson);
        }
    }

    /**
     * Increments the stored complete count, or creates a record with complete 1; reportNativeAd
     * later sends this same record.
     */
    public void saveAdInstallStatus(int adType, int adPosition) {
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveAdInstallStatus superNativeOfferEnable != 1");
        } else {
            GaTracker.getInstance()
                    .sendWatchVideo(
                            "sno",
                            "sno_save_install",
                            adType + "",
                            0L
                    );
            String json = SharedPreferencesUtilForAd.getSuperNativeStatus(adType);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno saveAdInstallStatus before jason = " + json
            );
            SuperNativeOfferStatus superNativeOfferStatus = new SuperNativeOfferStatus();
            Gson gson = new Gson();
            if (!org.apache.commons.lang.StringUtils.isEmpty(json)) {
                superNativeOfferStatus = gson
                        .fromJson(json, SuperNativeOfferStatus.class);
                superNativeOfferStatus
                        .setComplete(superNativeOfferStatus.getComplete() + 1);
            } else {
                superNativeOfferStatus.setAdType(adType);
                superNativeOfferStatus.setAdPosition(adPosition);
                superNativeOfferStatus.setComplete(1);
            }

            String newJson = gson.toJson(superNativeOfferStatus);
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno saveAdInstallStatus after jason = " + newJson
            );
            SharedPreferencesUtilForAd.setSuperNativeStatus(adType, newJson);
        }
    }

    /**
     * Maintains the per-day click counter that hasNativeAdClickChance checks. The count restarts
     * at 1 when the last stored click time falls on another day, and otherwise goes up by one.
     */
    public void saveNativeAdClick(int adType) {
        if (superNativeOfferEnable != 1) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "saveNativeAdClick superNativeOfferEnable != 1");
        } else {
            TZLog.d(
                    "bill sno SuperNativeOfferManager",
                    "bill sno saveNativeAdClick adType = " + adType
            );
            long clickNativeAdTime = SharedPreferencesUtilForAd.getClickNativeAdTime(adType);
            if (!ToolsForTime.isSameDay(clickNativeAdTime, System.currentTimeMillis())) {
                TZLog.d("bill sno "
                        + "SuperNativeOfferManager", "bill sno "
                        + "saveNativeAdClick isSameDay");
                SharedPreferencesUtilForAd.setClickNativeAdCount(adType, 1);
            } else {
                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno saveNativeAdClick not isSameDay getClickNativeAdCount = "
                                + SharedPreferencesUtilForAd
                                .getClickNativeAdCount(adType)
                                + "1"
                );
                int clickNativeAdCount = SharedPreferencesUtilForAd
                        .getClickNativeAdCount(adType);
                SharedPreferencesUtilForAd.setClickNativeAdCount(adType,
                        clickNativeAdCount + 1);
            }

            // The time is stored after the count update because the same-day test above has to
            // read the previous click time.
            SharedPreferencesUtilForAd.setClickNativeAdTime(adType);
        }
    }

    /**
     * Looks through the clicked-offer list stored for adType and handles only the first item whose
     * package name matches case-insensitively. It returns true after handling that item, and false
     * when nothing is stored or nothing matches. The reward, install record and status update all
     * use the matched item's own ad type, while the list is read and written under the adType
     * argument.
     */
    public boolean dealSuperNativeOffer(String packageName, int adType) {
        String jason = SharedPreferencesUtilForAd.getSuperNativeOfferClick(adType);
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno dealSuperNativeOffer before packageName = "
                        + packageName
                        + " adType = "
                        + adType
        );
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno dealSuperNativeOffer before jason = "
                        + jason
                        + " adType = "
                        + adType
        );
        Gson gson = new Gson();
        SuperNativeOfferClick superNativeOfferClick = null;
        if (!org.apache.commons.lang.StringUtils.isEmpty(jason)) {
            superNativeOfferClick = gson.fromJson(jason, SuperNativeOfferClick.class);
        }

        if (superNativeOfferClick != null) {
            // Raw list, so each element is cast to SuperNativeOfferClickItem where it is used.
            ArrayList superNativeOfferClickItems = superNativeOfferClick
                    .getSuperNativeOfferClickItems();

            for (int i = 0; i < superNativeOfferClickItems.size(); ++i) {
                String localPackageName = ((SuperNativeOfferClickItem) superNativeOfferClickItems
                        .get(i)).getPackageName();
                TZLog.d(
                        "bill sno SuperNativeOfferManager",
                        "bill sno dealSuperNativeOffer localPackageName = "
                                + localPackageName
                                + "  receiver packageName = "
                                + packageName
                                + " adType = "
                                + adType
                );
                if (!org.apache.commons.lang.StringUtils.isEmpty(localPackageName) && localPackageName
                        .equalsIgnoreCase(packageName)) {
                    TZLog.d(
                            "bill sno SuperNativeOfferManager",
                            "bill sno dealSuperNativeOffer jiangLiOffer isHasReward "
                                    + ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                    .get(i)).isHasReward() + " adType = " + adType
                    );
                    TZLog.d(
                            "bill sno SuperNativeOfferManager",
                            "bill sno dealSuperNativeOffer jiangLiOffer isOfferQuotaFullWithAdType "
                                    + !AdInstallRecorder.isOfferQuotaFull(
                                    ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                            .get(i)).getAdType()
                            )
                    );
                    GaTracker.getInstance()
                            .sendWatchVideo(
                                    "sno",
                                    "sno_reward_install",
                                    " reward = "
                                            + ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                            .get(i)).isHasReward() + " Quota = "
                                            + AdInstallRecorder.isOfferQuotaFull(
                                            ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                                    .get(i)).getAdType()
                                    ),
                                    0L
                            );
                    // A reward is paid only when the item is marked as having one and the install
                    // quota for the item's ad type is not yet full.
                    if (((SuperNativeOfferClickItem) superNativeOfferClickItems
                            .get(i)).isHasReward() && !AdInstallRecorder
                            .isOfferQuotaFull(
                                    ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                            .get(i)).getAdType()
                            )) {
                        TZLog.d(
                                "bill sno SuperNativeOfferManager",
                                "bill sno dealSuperNativeOffer jiangLiOffer"
                        );
                        GaTracker.getInstance()
                                .sendWatchVideo(
                                        "sno",
                                        "sno_reward_install",
                                        "has reward" + adType,
                                        0L
                                );
                        // The amount comes from AppConfig for the item's ad type, and 20 becomes
                        // the reward command tag.
                        giveReward(
                                ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                        .get(i)).getAdType(),
                                AppConfig.getInstance()
                                        .getAvailableOfferValue(
                                                ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                                        .get(i)).getAdType()
                                        ),
                                20
                        );
                    } else {
                        GaTracker.getInstance()
                                .sendWatchVideo(
                                        "sno",
                                        "sno_reward_install",
                                        "no reward" + adType,
                                        0L
                                );
                    }

                    // The install is recorded after the quota check, so this install does not
                    // count against the quota that decides its own reward.
                    AdInstallRecorder.recordInstall(
                            ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                    .get(i)).getAdType()
                    );
                    // Status is saved under ad position 8, the same position canShowSNO checks.
                    getInstance().saveAdInstallStatus(
                            ((SuperNativeOfferClickItem) superNativeOfferClickItems
                                    .get(i)).getAdType(), 8
                    );
                    // When the list holds more than 50 items, the whole stored list is cleared
                    // instead of removing only the matched item.
                    if (superNativeOfferClickItems.size() > 50) {
                        SharedPreferencesUtilForAd.setSuperNativeOfferClick(adType, "");
                    } else {
                        superNativeOfferClickItems.remove(i);
                        superNativeOfferClick.superNativeOfferClickItems = superNativeOfferClickItems;
                        String json = gson.toJson(superNativeOfferClick);
                        TZLog.d(
                                "bill sno SuperNativeOfferManager",
                                "bill sno dealSuperNativeOffer after jason = " + json
                        );
                        SharedPreferencesUtilForAd.setSuperNativeOfferClick(adType, json);
                    }
                    // Returning here leaves any later items with the same package name in place
                    // for another call.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a reward command: the amount is narrowed to float, and the order id is a UUID whose
     * high bits come from the user id value and whose low bits come from the current time in
     * milliseconds. The rewardType becomes the command tag. Afterwards the reward is counted as a
     * native ad click for today through saveNativeAdClick.
     */
    public void giveReward(int adType, double amount, int rewardType) {
        TZLog.d(
                "bill sno SuperNativeOfferManager",
                "bill sno jiangLiOffer ...amount  = " + amount
        );
        DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.adType = adType;

        try {
            cmd.amount = (float) amount;
        } catch (Exception e) {
            e.printStackTrace();
        }

        cmd.orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()),
                System.currentTimeMillis()).toString();
        cmd.setCommandTag(rewardType);
        TpClient.getInstance().rewardAd(cmd);
        getInstance().saveNativeAdClick(adType);
    }

    /**
     * isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS, which is 0, when services
     * are usable; any other status code gives false.
     */
    public boolean isGooglePlayServiceAvailable(Context context) {
        byte successCode = 0;
        boolean result;
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == successCode) {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "GooglePlayServicesUtil service is available.");
            result = true;
        } else {
            TZLog.d("bill sno "
                    + "SuperNativeOfferManager", "bill sno "
                    + "GooglePlayServicesUtil service is NOT available.");
            result = false;
        }

        return result;
    }
}
