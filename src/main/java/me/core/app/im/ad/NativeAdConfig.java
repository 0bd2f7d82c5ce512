/*
 * Holds the native ad lists for each screen, read from a JSON config string, plus lists keyed by
 * placement that are set later. The constructor passes a non-empty string to parseConfig, which
 * fills the fields one after another. After that, setCallEndDynamicAdList,
 * setMsgListPageDynamicAdList and setDynamicAdList replace or add lists. Plain getters return the
 * field objects themselves. The other getters first ask the NativeAdList from the global AdConfig
 * for a screen-specific list, and fall back to one of the parsed fields when that list is null or
 * empty.
 */
package me.core.app.im.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.core.app.im.ad.configs.NativeAdList;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list field starts as an empty list, so before any parsing each plain getter returns an
 * empty list rather than null.
 */
public class NativeAdConfig {
    public List nonIncentiveEx = new ArrayList();
    public List nonIncentiveNoFree = new ArrayList();
    public List waitLoadingAdList = new ArrayList();
    public List endShowNativeAdList = new ArrayList();
    public List loadingNativeAdList = new ArrayList();
    public List callRecentsNativeAdList = new ArrayList();
    public List assistNativeAdList = new ArrayList();
    public List drawLotteryNativeAdList = new ArrayList();
    public List msgListPageDynamicAdList = new ArrayList();
    public List callEndDynamicAdList = new ArrayList();
    /**
     * Keys are placement numbers boxed as Integer, and each value is a List of Integer built by
     * addToDynamicAdList; the int argument of getDynamicAdListByPlacement autoboxes to the same
     * Integer keys, so lookups match.
     */
    public Map dynamicAdListMap = new HashMap();
    /**
     * Stays null when the constructor gets a null or empty string, or when parsing fails before
     * the ratio control step, so callers of getRatioControl must handle null.
     */
    public NativeAdRatioControl ratioControl = null;
    /**
     * Keeps this default unless the JSON has the key and its text parses as an integer.
     */
    public int nativeAdRebornTime = 1;
    public int callRecentsPeriod = 5;

    public NativeAdConfig(String nativeAdConfigJsonString) {
        TZLog.i("NativeAdConfig", "NativeAdConfig init with nativeAdConfigJsonString = ["+ nativeAdConfigJsonString +"]");
        // A null or empty string skips parsing, so the object keeps its defaults: empty lists,
        // null ratioControl, reborn time 1 and period 5.
        if (nativeAdConfigJsonString == null || nativeAdConfigJsonString.length() == 0) {
            return;
        }

        parseConfig(nativeAdConfigJsonString);
    }

    // Falls back to an empty list when the global ad config has none.
    public final NativeAdList loadNativeAdList() {
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        if (nativeAdList != null) {
            return nativeAdList;
        }

        nativeAdList = new NativeAdList();
        return nativeAdList;
    }

    public void parseConfig(String nativeAdConfigJsonString) {
        // The fields are assigned in order inside one try, so an exception part way through leaves
        // a mix. For example, if nativeAdRebornTime is "x", the eight lists and ratioControl
        // already hold new values, nativeAdRebornTime and callRecentsPeriod keep their previous
        // ones, and the success log is skipped.
        try {
            JSONObject jsonConfig = new JSONObject(nativeAdConfigJsonString);
            // The first six lists are overwritten with whatever parseIntList returns for the key's
            // text, with no check on the result.
            nonIncentiveNoFree = AdConfig.parseIntList(jsonConfig.optString("NonIncentiveNoFree"));
            waitLoadingAdList = AdConfig.parseIntList(jsonConfig.optString("waitLoadingAdList"));
            endShowNativeAdList = AdConfig.parseIntList(jsonConfig.optString("endShowNativeAdList"));
            nonIncentiveEx = AdConfig.parseIntList(jsonConfig.optString("NonIncentiveEx"));
            loadingNativeAdList = AdConfig.parseIntList(jsonConfig.optString("loadingNativeAdList"));
            drawLotteryNativeAdList = AdConfig.parseIntList(jsonConfig.optString("drawLotteryNativeAdList"));

            if (jsonConfig.optString("callRecentsNativeAdList") != null) {
                callRecentsNativeAdList =  AdConfig.parseIntList(jsonConfig.optString("callRecentsNativeAdList"));
            }

            if (jsonConfig.optString("assistNativeAdList") != null) {
                assistNativeAdList =  AdConfig.parseIntList(jsonConfig.optString("assistNativeAdList"));
            }

            if (jsonConfig.optString("NativeAdRatioControl") != null) {
                ratioControl = new NativeAdRatioControl(jsonConfig.optString("NativeAdRatioControl"));
            }

            // Only this numeric key is guarded by has(), so when it is absent the default of 1
            // stays; when present, its text must be a plain integer or Integer.parseInt throws
            // into the catch below.
            if (jsonConfig.has("nativeAdRebornTime")) {
                nativeAdRebornTime = Integer.parseInt(jsonConfig.optString("nativeAdRebornTime"));
            }

            if (jsonConfig.optString("callRecentsPeriod") != null) {
                // Integer.parseInt accepts only an optional sign and decimal digits, so "5" gives
                // 5, while "5.0" or " 5" throws and leaves callRecentsPeriod unchanged.
                callRecentsPeriod = Integer.parseInt(jsonConfig.optString("callRecentsPeriod"));
            }

            TZLog.i("NativeAdConfig", "NativeAdConfig init success! nonIncentiveNoFree = "
                    + Arrays.toString(nonIncentiveNoFree.toArray()) + " ; waitLoadingAdList = "+ Arrays.toString(waitLoadingAdList.toArray())+" ; endShowNativeAdList = "
                    + Arrays.toString(endShowNativeAdList.toArray())+ " ; nonIncentiveEx = " + Arrays.toString(nonIncentiveEx.toArray())
                    + " ; loadingNativeAdList = " + Arrays.toString(loadingNativeAdList.toArray())
                    + " ; callRecentsNativeAdList = " + Arrays.toString(callRecentsNativeAdList.toArray())
                    + " ; assistNativeAdList = " + Arrays.toString(assistNativeAdList.toArray())
                    + " ; drawLotteryNativeAdList = " + Arrays.toString(drawLotteryNativeAdList.toArray())
                    + " ; nativeAdRebornTime = " + nativeAdRebornTime
                    + " ; callRecentsPeriod = " + callRecentsPeriod);
        } catch (Exception e) {
            // A failure is only printed, so the constructor still returns a usable object holding
            // whatever was assigned before the failing step.
            e.printStackTrace();
        }

        // Runs after the try, so the summary is logged on success and on failure alike.
        TZLog.i("NativeAdConfig", describe());
    }

    public void setCallEndDynamicAdList(String callEndADListString) {
        TZLog.i("NativeAdConfig", "setCallEndDynamicADList callEndADListString = " + callEndADListString);
        // A null argument or a null parse result leaves the current callEndDynamicAdList in place;
        // any non-null result, even an empty one, replaces it.
        if (callEndADListString != null) {
            List callEndADList = AdConfig.parseIntList(callEndADListString);
            if (callEndADList != null) {
                callEndDynamicAdList = callEndADList;
            }
        }
    }

    public void setDynamicAdList(String dynamicAdListString) {
        try {
            // Expects an object whose keys are placement numbers and whose values are
            // comma-separated numbers, for example {"3":"22,34"}. Malformed JSON, or a
            // JSONException from getString, ends the loop in the catch, and entries added before
            // that stay in dynamicAdListMap.
            JSONObject jsonDynamicAdListString = new JSONObject(dynamicAdListString);
            Iterator itKeys = jsonDynamicAdListString.keys();
            while (itKeys.hasNext()) {
                String adPlacement = (String)itKeys.next();
                String dynamicaAdList = jsonDynamicAdListString.getString(adPlacement);
                TZLog.i("NativeAdConfig", "setDynamicAdList key = " + adPlacement + " value = " + dynamicaAdList);
                // Each key is handled on its own: a bad key or value is logged and skipped inside
                // addToDynamicAdList without stopping this loop.
                addToDynamicAdList(adPlacement, dynamicaAdList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMsgListPageDynamicAdList(String msgListPageDynamicAdLlistString) {
        TZLog.i("NativeAdConfig", "setMsgListPageDynamicADList callEndADListString = " + msgListPageDynamicAdLlistString);
        // Same rule as the call-end setter: a null string or a null parse result keeps the
        // previous list, and any other result replaces it.
        if (msgListPageDynamicAdLlistString != null) {
            List msgListPageDynamicAdList = AdConfig.parseIntList(msgListPageDynamicAdLlistString);
            if (msgListPageDynamicAdList != null) {
                this.msgListPageDynamicAdList = msgListPageDynamicAdList;
            }
        }
    }

    /**
     * Parses the placement and every item before touching the map, so one bad item drops the whole
     * entry. For example, placement "7" with "22,34" stores 7 → [22, 34], but "22, 34" fails on "
     * 34" and leaves any earlier list for 7 as it was. A valid entry replaces an earlier one for
     * the same placement.
     */
    public final void addToDynamicAdList(String adPlacement, String dynamicaAdList) {
        try {
            int key = Integer.parseInt(adPlacement);
            List dynamicAdList = new ArrayList();
            String[] dynamicAdListStrings = dynamicaAdList.split(",");
            for (int i = 0; i < dynamicAdListStrings.length; ++i) {
                int keyInValue = Integer.parseInt(dynamicAdListStrings[i]);
                dynamicAdList.add(keyInValue);
            }
            dynamicAdListMap.put(key, dynamicAdList);
            TZLog.i("NativeAdConfig", "addToDynamicAdList key = " + key + " value = " + Arrays.toString(dynamicAdList.toArray()));
        } catch (Exception e) {
            TZLog.e("NativeAdConfig", "addToDynamicAdList parse error");
        }
    }

    /**
     * Includes only six of the lists; callRecents, assist, the dynamic lists, ratioControl and the
     * two numbers are left out.
     */
    public String describe() {
        String result =  "NativeAdConfig result: nonIncentiveNoFree = "
                + Arrays.toString(nonIncentiveNoFree.toArray()) + ";\n waitLoadingAdList = "
                + Arrays.toString(waitLoadingAdList.toArray())+ ";\n endShowNativeAdList = "
                + Arrays.toString(endShowNativeAdList.toArray()) + ";\n nonIncentiveEx = "
                + Arrays.toString(nonIncentiveEx.toArray()) + ";\n drawLotteryNativeAdList = "
                + Arrays.toString(drawLotteryNativeAdList.toArray()) + ";\n loadingNativeAdList = "
                + Arrays.toString(loadingNativeAdList.toArray());
        return result;
    }

    public List getAssistNativeAdList() {
        return assistNativeAdList;
    }

    public List getCallEndDynamicAdList() {
        return callEndDynamicAdList;
    }

    public List getCallRecentsNativeAdList() {
        return callRecentsNativeAdList;
    }

    public int getCallRecentsPeriod() {
        return callRecentsPeriod;
    }

    /**
     * Fallback pattern shared by the getters below: the screen-specific list from the global
     * NativeAdList wins when it has at least one entry; a null or empty one means this parsed
     * field is returned instead.
     */
    public List getCheckinEndShowNativeAdList() {
        List checkinEndShowNativeAdList = loadNativeAdList().getCheckinEndShowNewNativeAdList();
        if (checkinEndShowNativeAdList != null && checkinEndShowNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getCheckinEndShowNativeAdList use checkinEndShowNativeAdList = " + Arrays.toString(checkinEndShowNativeAdList.toArray()));
            return checkinEndShowNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getCheckinEndShowNativeAdList use endShowNativeAdList = " + Arrays.toString(endShowNativeAdList.toArray()));
        return endShowNativeAdList;
    }

    public List getDrawLotteryNativeAdList() {
        return drawLotteryNativeAdList;
    }

    /**
     * Returns the stored list object itself, so changes a caller makes to it show up in later
     * lookups. An unknown placement gets a new empty list on each call, and that list is not added
     * to the map.
     */
    public List getDynamicAdListByPlacement(int adPlacement) {
        List dynamicaAdList = new ArrayList();
        if (dynamicAdListMap.containsKey(adPlacement)) {
            dynamicaAdList = (List) dynamicAdListMap.get(adPlacement);
            TZLog.i("NativeAdConfig", "getDynamicAdListByPlacement adPlacement = " + adPlacement + " dynamicaAdList = " + Arrays.toString(dynamicaAdList.toArray()));
        }

        return dynamicaAdList;
    }

    /**
     * Call-end screen; falls back to endShowNativeAdList.
     */
    public List getEndCallEndShowNativeAdList2() {
        List endCallEndShowNativeAdList = loadNativeAdList().getEndCallEndShowNativeAdList();
        if (endCallEndShowNativeAdList != null && endCallEndShowNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getEndCallEndShowNativeAdList use endCallEndShowNativeAdList = " + Arrays.toString(endCallEndShowNativeAdList.toArray()));
            return endCallEndShowNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getEndCallEndShowNativeAdList use endShowNativeAdList = " + Arrays.toString(endShowNativeAdList.toArray()));
        return endShowNativeAdList;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List getEndShowNativeAdList() {
        return endShowNativeAdList;
    }

    /**
     * Feel-lucky end screen; falls back to endShowNativeAdList.
     */
    public List getFeelLuckyEndShowNativeAdList2() {
        List feelLuckyEndShowNativeAdList = loadNativeAdList().getFeelLuckyEndShowNativeAdList();
        if (feelLuckyEndShowNativeAdList != null && feelLuckyEndShowNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getFeelLuckyEndShowNativeAdList use feelLuckyEndShowNativeAdList = " + Arrays.toString(feelLuckyEndShowNativeAdList.toArray()));
            return feelLuckyEndShowNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getFeelLuckyEndShowNativeAdList use endShowNativeAdList = " + Arrays.toString(endShowNativeAdList.toArray()));
        return endShowNativeAdList;
    }

    /**
     * Feel-lucky loading screen; falls back to waitLoadingAdList.
     */
    public List getFeelLuckyLoadingNativeAdList2() {
        List feelLuckyLoadingNativeAdList = loadNativeAdList().getFeelLuckyLoadingNativeAdList();
        if (feelLuckyLoadingNativeAdList != null && feelLuckyLoadingNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getFeelLuckyLoadingNativeAdList use feelLuckyLoadingNativeAdList = " + Arrays.toString(feelLuckyLoadingNativeAdList.toArray()));
            return feelLuckyLoadingNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getFeelLuckyLoadingNativeAdList use waitLoadingAdList = " + Arrays.toString(waitLoadingAdList.toArray()));
        return waitLoadingAdList;
    }

    public List getLoadingNativeAdList() {
        return loadingNativeAdList;
    }

    /**
     * Unlike the other lottery getters, this one falls back to callRecentsNativeAdList, not
     * waitLoadingAdList.
     */
    public List getLotteryBottomNativeAdList2() {
        List lotteryBottomNativeAdList = loadNativeAdList().getLotteryBottomNativeAdList();
        if (lotteryBottomNativeAdList != null && lotteryBottomNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getLotteryBottomNativeAdList use LotteryBottomNativeAdList = " + Arrays.toString(lotteryBottomNativeAdList.toArray()));
            return lotteryBottomNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getLotteryBottomNativeAdList use callRecentsNativeAdList = " + Arrays.toString(callRecentsNativeAdList.toArray()));
        return callRecentsNativeAdList;
    }

    /**
     * Lottery check loading; falls back to waitLoadingAdList.
     */
    public List getLotteryCheckLoadingNativeAdList2() {
        List lotteryCheckLoadingNativeAdList = loadNativeAdList().getLotteryCheckLoadingNativeAdList();
        if (lotteryCheckLoadingNativeAdList != null && lotteryCheckLoadingNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getLotteryCheckLoadingNativeAdList use drawLotteryLoadingNativeAdList = " + Arrays.toString(lotteryCheckLoadingNativeAdList.toArray()));
            return lotteryCheckLoadingNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getLotteryCheckLoadingNativeAdList use waitLoadingAdList = " + Arrays.toString(waitLoadingAdList.toArray()));
        return waitLoadingAdList;
    }

    /**
     * Lottery claim loading; falls back to waitLoadingAdList.
     */
    public List getLotteryClaimLoadingNativeAdList2() {
        List lotteryClaimLoadingNativeAdList = loadNativeAdList().getLotteryClaimLoadingNativeAdList();
        if (lotteryClaimLoadingNativeAdList != null && lotteryClaimLoadingNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getLotteryClaimLoadingNativeAdList use claimPrizeLoadingNativeAdList = " + Arrays.toString(lotteryClaimLoadingNativeAdList.toArray()));
            return lotteryClaimLoadingNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getLotteryClaimLoadingNativeAdList use waitLoadingAdList = " + Arrays.toString(waitLoadingAdList.toArray()));
        return waitLoadingAdList;
    }

    /**
     * Lottery purchase loading; falls back to waitLoadingAdList.
     */
    public List getLotteryPurchaseLoadingNativeAdList2() {
        List lotteryPurchaseLoadingNativeAdList = loadNativeAdList().getLotteryPurchaseLoadingNativeAdList();
        if (lotteryPurchaseLoadingNativeAdList != null && lotteryPurchaseLoadingNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getLotteryPurchaseLoadingNativeAdList use dailyLotteryLoadingNativeAdList = " + Arrays.toString(lotteryPurchaseLoadingNativeAdList.toArray()));
            return lotteryPurchaseLoadingNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getLotteryPurchaseLoadingNativeAdList use waitLoadingAdList = " + Arrays.toString(waitLoadingAdList.toArray()));
        return waitLoadingAdList;
    }

    /**
     * Has no fallback field. When the global list is null, a new list is made; when it is empty,
     * the four defaults are appended to that same object. Either way the result is [34, 22, 39,
     * 22].
     */
    public List getLuckyBoxOneNativeAdList2() {
        List luckyBoxOneNativeAdList = loadNativeAdList().getLuckyBoxOneNativeAdList();
        if (luckyBoxOneNativeAdList != null && luckyBoxOneNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "LuckyBox getLuckyBoxOneNativeAdList = " + Arrays.toString(luckyBoxOneNativeAdList.toArray()));
            return luckyBoxOneNativeAdList;
        } else {
            if (luckyBoxOneNativeAdList == null) {
                luckyBoxOneNativeAdList = new ArrayList();
            }
            // Default ad order when nothing is configured
            luckyBoxOneNativeAdList.add(34);
            luckyBoxOneNativeAdList.add(22);
            luckyBoxOneNativeAdList.add(39);
            luckyBoxOneNativeAdList.add(22);
            return luckyBoxOneNativeAdList;
        }
    }

    /**
     * Returns the last list accepted by setMsgListPageDynamicAdList, or the initial empty list if
     * none has been accepted.
     */
    public List getMsgListPageDynamicAdListExtra() {
        TZLog.i("NativeAdConfig", "getMsgListPageDynamicADListExtra msgListPageDynamicADListExtra = " + Arrays.toString(msgListPageDynamicAdList.toArray()));
        return msgListPageDynamicAdList;
    }

    /**
     * Null until parseConfig reaches the NativeAdRatioControl step without an earlier exception.
     */
    public NativeAdRatioControl getRatioControl() {
        return ratioControl;
    }

    /**
     * Returns 1 unless parseConfig read a valid nativeAdRebornTime.
     */
    public int getNativeAdRebornTime() {
        return nativeAdRebornTime;
    }

    /**
     * Falls back to waitLoadingAdList when the global list is null or empty.
     */
    public List getNewChat3NativeAdList2() {
        List videoAfterInterstitialNativeAdList = loadNativeAdList().getNewChat3NativeAdList();
        if (videoAfterInterstitialNativeAdList != null && videoAfterInterstitialNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getNewChat3NativeAdList use videoAfterInterstitialNativeAdList = " + Arrays.toString(videoAfterInterstitialNativeAdList.toArray()));
            return videoAfterInterstitialNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getNewChat3NativeAdList use waitLoadingAdList = " + Arrays.toString(waitLoadingAdList.toArray()));
        return waitLoadingAdList;
    }

    public List getNonIncentiveEx() {
        return nonIncentiveEx;
    }

    public List getNonIncentiveNoFree() {
        return nonIncentiveNoFree;
    }

    /**
     * Returns the field itself, which is also the fallback for several of the loading-screen
     * getters above.
     */
    public List getWaitLoadingAdList() {
        return waitLoadingAdList;
    }

    /**
     * Watch-video end screen; falls back to endShowNativeAdList, like the other end-show getters.
     */
    public List getWatchVideoEndShowAdList() {
        List watchVideoEndShowNativeAdList = loadNativeAdList().getWatchVideoEndShowNativeAdList();
        if (watchVideoEndShowNativeAdList != null && watchVideoEndShowNativeAdList.size() > 0) {
            TZLog.i("NativeAdConfig", "getWatchVideoEndShowNativeAdList use watchVideoEndShowNativeAdList = " + Arrays.toString(watchVideoEndShowNativeAdList.toArray()));
            return watchVideoEndShowNativeAdList;
        }

        TZLog.i("NativeAdConfig", "getWatchVideoEndShowNativeAdList use endShowNativeAdList = " + Arrays.toString(endShowNativeAdList.toArray()));
        return endShowNativeAdList;
    }
}
