/*
 * Turns one JSON ad-configuration string into a CommonConfig whose public fields hold the parsed
 * values, with field initializers as the defaults for keys that are absent. The constructor reads
 * top-level keys in a fixed order inside one try. It passes nested values to the parse helpers, to
 * Gson, or to the constructors of the setting classes, and it logs a summary that it builds in a
 * StringBuilder. Getters return the stored values. Static helpers read whichever instance
 * AdConfig.getInstance().getConfigData() currently holds. The decision methods combine the parsed
 * data with the user id or with stored install flags, and blackNativeAdList falls back to 22, 39
 * and 34 whenever it ends up empty.
 */
package me.core.app.im.ad;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.core.app.im.ad.configs.NativeAdList;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.entity.AdFlowControl;
import me.core.app.im.entity.AdvanceConfig;
import me.core.app.im.entity.AppWallOfferConfig;
import me.core.app.im.entity.AwardItem;
import me.core.app.im.entity.CustomAdSetting;
import me.core.app.im.entity.LuckyBoxAdConfig;
import me.core.app.im.entity.SpecialOfferSetting;
import me.core.app.im.entity.SpecialOfferSettingForIns;
import me.core.app.im.entity.SurpriseConfig;
import me.core.app.im.entity.UnitTypeList;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.mvp.modules.ad.newthree.data.ChatNewThreeAdConfig;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.mvp.test.AdLimitStore;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.util.SPUtilInsertAppWallOffer;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;
import app.model2.ItemList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and mutable. The constructor fills most of them, but the public parse
 * methods can run again later and append to the same collections, so a second call on a live
 * config adds to the lists rather than resetting them.
 */
public class CommonConfig {
    public SpecialOfferSetting specialOfferSetting;
    public static final int DEFAULT_ENABLED = BOOL.TRUE;
    /**
     * Both copies resolve to BOOL.TRUE. Here they only seed the defaults of
     * flurryNativeVideoDemoEnable and flurryNativeVideoDemoNoBlackEnable.
     */
    public static final int DEFAULT_ENABLED_COPY = DEFAULT_ENABLED;
    public static final int DEFAULT_ENABLED_COPY_2 = DEFAULT_ENABLED_COPY;
    public static final int DEFAULT_DISABLED = BOOL.FALSE;

    /**
     * A non-static inner class, so each instance needs an enclosing CommonConfig. The constructor
     * builds one for each non-empty comma-separated entry of interstitialAdListNew.
     */
    public class AdTypeCount {
        public int adType;
        public int adCount;

        public AdTypeCount(String adTypeCont) {
            this.adType = 0;
            this.adCount = 0;
            if (adTypeCont != null) {
                // String.split drops trailing empty strings. So "3-" yields one part and stays at
                // 0/0, "3-2-1" yields three parts and also stays at 0/0, and "3-2" gives adType 3
                // and adCount 2. A part that is not an integer throws NumberFormatException out of
                // this constructor; "-2" is one case, because its first part is empty.
                String[] acs = adTypeCont.split("-");
                if (acs.length == 2) {
                    this.adType = Integer.parseInt(acs[0]);
                    this.adCount = Integer.parseInt(acs[1]);
                }
            }
        }

        @Override
        public String toString() {
            return " { adType = " + this.adType + " , adCount = " + this.adCount + " }";
        }
    }

    /**
     * Filled by parseNativeAdClickToAdmob and searched by getNativeAdRatio. It is static, so it
     * can be created without a CommonConfig instance.
     */
    public static class AdPlacementRatio {
        public int adPlacement;
        public int ratio;

        @Override
        public String toString() {
            return " { adPlacement = " + this.adPlacement + " , Ratio = " + this.ratio + " }";
        }
    }

    /**
     * Returns the field itself rather than a copy, so anything a caller adds or removes changes
     * this config, including what parseNativeBannerCloseButtonConfig appends to.
     */
    public List<Integer> getNativeBannerCloseButtonList() {
        return this.nativeBannerCloseButtonList;
    }

    /**
     * Appends to the current list without clearing it, so a second call adds the entries again.
     * "1,3" adds 1 and 3. Parts are not trimmed, so "1, 3" adds 1 and then throws
     * NumberFormatException on " 3". Runs only when the list is non-null and StringUtils.isEmpty is false for
     * the string.
     */
    public final void parseNativeBannerCloseButtonConfig(String nativeBannerCloseButtonConfigString) {
        TZLog.i("CommonConfig", "initNativeBannerCloseButtonConfigList = " + nativeBannerCloseButtonConfigString);
        List<Integer> nativeBannerCloseButtonList = getNativeBannerCloseButtonList();
        if (nativeBannerCloseButtonList != null && !org.apache.commons.lang.StringUtils.isEmpty(nativeBannerCloseButtonConfigString)) {
            String[] splitArray = nativeBannerCloseButtonConfigString.split(",");
            for (String s : splitArray) {
                // A leading comma, as in ",1", yields an empty first part, and Integer.valueOf
                // throws on it before anything is added. A trailing comma, as in "1,", is dropped
                // by split and does no harm.
                nativeBannerCloseButtonList.add(Integer.valueOf(s));
            }
        }
    }

    /**
     * Expects an array of {nativeAdType, AdPlacementRatio: [{adPlacement, Ratio}]}. The map is
     * keyed by type, and a later element with the same type replaces the earlier list. Any
     * exception ends the loop and is logged. Types already stored stay. The type being read when it
     * failed is dropped, because its list is put only after its inner loop.
     */
    public final void parseNativeAdClickToAdmob(String nativeAdClickToAdmobString) {
        List<AdPlacementRatio> list;
        TZLog.i("CommonConfig", "nativeAdClickToAdmobString = " + nativeAdClickToAdmobString);
        if (nativeAdClickToAdmobString != null) {
            try {
                JSONArray jsonArray = new JSONArray(nativeAdClickToAdmobString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // optString returns "" for a missing key, so the null test passes and
                    // parseInt("") then throws, and the generic catch handles it.
                    String typeString = obj.optString("nativeAdType");
                    if (typeString != null) {
                        int type = Integer.parseInt(typeString);
                        JSONArray placementJsonArray = obj.optJSONArray("AdPlacementRatio");
                        // An element with no AdPlacementRatio array is skipped and leaves any list
                        // already stored for its type untouched.
                        if (placementJsonArray != null) {
                            list = new ArrayList<>();
                            for (int j = 0; j < placementJsonArray.length(); j++) {
                                // optJSONObject gives null for elements that are not objects, so
                                // such elements are skipped without failing the element.
                                JSONObject placementJson = placementJsonArray.optJSONObject(j);
                                if (placementJson != null) {
                                    AdPlacementRatio ratio = new AdPlacementRatio();
                                    // optString turns JSON numbers into text, so both 5 and "5"
                                    // work. {"adPlacement":5,"Ratio":30} stores placement 5 with
                                    // ratio 30. A value such as 30.5 becomes "30.5", and parseInt
                                    // throws on it.
                                    ratio.adPlacement = Integer.parseInt(placementJson.optString("adPlacement"));
                                    ratio.ratio = Integer.parseInt(placementJson.optString("Ratio"));
                                    list.add(ratio);
                                }
                            }
                            // An empty AdPlacementRatio array stores an empty list, which
                            // getNativeAdRatio treats the same as a type that is not configured.
                            this.nativeAdRatioMap.put(type, list);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                TZLog.e("CommonConfig", "parseNativeAdClickToAdmob failed " + e2);
            }
        }
    }

    /**
     * Returns null for null or empty input. It also returns null when the text does not parse as a
     * JSON array, because the list is created only after that parse succeeds.
     */
    public final ArrayList<DTOfferWallInfoType> parseOfferWallWeightList(String offerWallWeightListString) {
        if (offerWallWeightListString == null || offerWallWeightListString.isEmpty()) {
            return null;
        }
        // Entries parsed before a malformed one are kept
        ArrayList<DTOfferWallInfoType> offerWallWeightDTList = null;
        try {
            JSONArray offerWallWeightJsonArray = new JSONArray(offerWallWeightListString);
            offerWallWeightDTList = new ArrayList<>();
            for (int i = 0; i < offerWallWeightJsonArray.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object.
                // DTOfferWallInfoType.fromJson builds each entry from its object.
                DTOfferWallInfoType offerWallWeight = DTOfferWallInfoType.fromJson(offerWallWeightJsonArray.getJSONObject(i));
                offerWallWeightDTList.add(offerWallWeight);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offerWallWeightDTList;
    }

    /**
     * The constructor replaces this list with the result of AdConfig.parseIntList. If the final
     * list is empty, 22, 39 and 34 are added after parsing.
     */
    public List<Integer> blackNativeAdList = new ArrayList();
    public int fbNativeIdControl = 0;
    /**
     * Read by isAppOWEnable. The constructor overwrites it unconditionally, so an absent key
     * leaves "" here instead of "1".
     */
    public String appOWEnable = "1";
    /**
     * Read by isInterstitialConfigEnabled: 2 enables for all users, 0 enables by user-id parity,
     * and any other value, including this default of 1, disables.
     */
    public int interstitialConfigIndex = 1;
    public int adCacheLimit = 10;
    /**
     * Filled from entries like "3-2,5-1". The constructor appends to this list and does not
     * replace it.
     */
    public List<AdTypeCount> interstitialAdListNew = new ArrayList();
    /**
     * Stays null unless the adQuotaControl key holds a JSON array.
     */
    public AdQuotaControl adQuotaControl = null;
    public int minVideoLimitCount = 10;
    public int videoAfterIntesitialCount = 1;
    public int videoAfterVideoCount = 1;
    public int videoAfterVideoWaitingTime = 3;
    public int loadingViewWaitingTime = 1;
    public int loadingViewAdMaskEnable = 0;
    public int checkinLoadingLeastShowTime = 2;
    /**
     * Stays null unless the areaClickControl key is present.
     */
    public LoggingAreaClickControl areaClickControl = null;
    public int checkinEndAdDelayShowTime = 3;
    public int flurryNativeVideoEnable = DEFAULT_ENABLED;
    public int flurryNativeVideoDemoEnable = DEFAULT_ENABLED_COPY;
    public int flurryNativeVideoDemoNoBlackEnable = DEFAULT_ENABLED_COPY_2;
    /**
     * -1 until grayRefreshTime is present in the JSON. getGrayRefreshTime returns it unchanged.
     */
    public int grayRefreshTime = -1;
    public NativeAdList nativeAdList = new NativeAdList();
    public int appWallInstallCount = 1;
    /**
     * Keyed by native ad type. A later element with the same type replaces the earlier list.
     */
    public Map<Integer, List<AdPlacementRatio>> nativeAdRatioMap = new HashMap();
    public int flurryNativeVideoAfterVideoWaitingTime = 5;
    public float flurryNativeVideoSendingCredits = 0.5f;
    public int flurryNativeVideoRewardWaitingTime = 3;
    public double miraVoCRate = 0.2d;
    public String videoStrategy = "";
    public String videoLimitVPN = "";
    /**
     * totalLimitVPN and totalLimit stay at Integer.MAX_VALUE unless videoStrategy carries them.
     */
    public int totalLimitVPN = Integer.MAX_VALUE;
    public int totalLimit = Integer.MAX_VALUE;
    public boolean isVideoPreferCC = false;
    public ChatNewThreeAdConfig chatNewThreeAdConfig = new ChatNewThreeAdConfig();
    public int mopubRequestMaxCount = 3;
    public long feelingLuckyEndDelayTime = 3000;
    public int videoEndPlayInterstitialDisable = DEFAULT_DISABLED;
    public int isBannerChangeAd = 0;
    public int isLoadingEndChangeAd = 0;
    public int canShowMopubInSow = 1;
    public int supersonicSdkEnable = 0;
    public int nativeAdPreCacheMode = 1;
    /**
     * getVpnAdmobRewardList fills this list with five defaults the first time it is read while
     * empty.
     */
    public List<Float> vpnAdmobRewardList = new ArrayList();
    public int appWallTimerEnable = 1;
    public AdvanceConfig advance = new AdvanceConfig();
    public AppWallOfferConfig appWallOfferConfig = new AppWallOfferConfig();
    /**
     * Built only for a non-empty customAdSetting string, otherwise null.
     */
    public CustomAdSetting customAdSetting = null;
    public LuckyBoxAdConfig luckyBoxAdConfig = new LuckyBoxAdConfig();
    public SurpriseConfig surpriseConfig = new SurpriseConfig();
    public AwardItem awardItem = new AwardItem();
    public int appWallOfferCount = 2;
    public int showInterstitialInAppWallTime = 2000;
    public AdFlowControl adFlowControl = new AdFlowControl();
    /**
     * The constructor replaces this list with the result of parseOfferWallWeightList when the key
     * holds an array.
     */
    public ArrayList<DTOfferWallInfoType> offerWallWeightList = new ArrayList<>();
    public List<Integer> nativeBannerCloseButtonList = new ArrayList();
    public int activityCenterNativeBannerEnable = 1;
    /**
     * Null until webviewOpenOffer has an enabled key. The count holds the enabled flag, and the
     * items hold (adProviderType, ratio) pairs for canShowWebviewOpenOffer.
     */
    public ItemList webviewOpenOfferConfig;
    public SpecialOfferSettingForIns specialOfferSettingForIns = null;
    /**
     * These strings stay null when their keys are absent and are kept as raw text.
     */
    public String interstitialAdList = null;
    public String interstitialAdPlacement = null;
    public String interstitialAdLimit = null;
    public String adPositionList = null;
    public UnitTypeList unitTypeList = null;
    public String nativeAdClickLimitString = null;
    public String rewardVideoAdList = null;
    public String nativeAdLibConfig = null;

    public boolean isAppOWEnable() {
        // "1" or null means enabled. Because the constructor stores optString's "" for a missing
        // key, an absent appOWEnable reads as disabled.
        return "1".equals(this.appOWEnable) || this.appOWEnable == null;
    }

    public int getAppWallInstallCount() {
        return this.appWallInstallCount;
    }

    public NativeAdList getNativeAdList() {
        return this.nativeAdList;
    }

    public Map<Integer, List<AdPlacementRatio>> getNativeAdRatioMap() {
        return this.nativeAdRatioMap;
    }

    /**
     * Takes the first entry in the type's list whose placement matches. With the map {1:
     * [(5,30)]}, the call (1,5) returns 30, while (1,6) and (2,5) return 0. When a placement
     * appears twice, the first entry decides.
     */
    public int getNativeAdRatio(int adType, int adPlacement) {
        int ratio;
        if (this.nativeAdRatioMap.containsKey(Integer.valueOf(adType))) {
            List<AdPlacementRatio> list = this.nativeAdRatioMap.get(Integer.valueOf(adType));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AdPlacementRatio ratio2 = list.get(i);
                    if (ratio2 != null && ratio2.adPlacement == adPlacement) {
                        ratio = ratio2.ratio;
                        TZLog.i("CommonConfig", "getNativeAdRatio adType = " + adType + " ; adPlacement = " + adPlacement + " ; Ratio = " + ratio + " ; in");
                        return ratio;
                    }
                }
            }
        }
        // Reached for an unknown type, a null list or no matching placement. A configured ratio of
        // 0 gives the same result, so a caller cannot tell these cases apart.
        ratio = 0;
        TZLog.i("CommonConfig", "getNativeAdRatio adType = " + adType + " ; adPlacement = " + adPlacement + " ; Ratio = " + ratio + "; not in");
        return 0;
    }

    public static boolean isLoadingEndChangeAd() {
        // Static, so it reads the instance AdConfig holds at call time, not one a caller built.
        // Only the value 1 gives true.
        CommonConfig config = AdConfig.getInstance().getConfigData();
        return config.isLoadingEndChangeAd == 1;
    }

    /**
     * Null or empty input skips parsing and only seeds blackNativeAdList. Otherwise a
     * JSONException, for example from a webviewOpenOffer or videoStrategy value that is not an
     * object, stops every later key, and those keys keep their defaults. Other exceptions are not
     * caught here and leave the constructor. Examples are a NumberFormatException from AdTypeCount
     * and a Gson syntax error for advance or appWallOfferConfig.
     */
    public CommonConfig(String commonConfigString) {
        TZLog.i("CommonConfig", " commonConfigString = " + commonConfigString);
        if (commonConfigString != null && commonConfigString.length() != 0) {
            // The summary is logged once, right after videoEndPlayInterstitialDisable is appended.
            // Keys read after that point are logged one by one.
            StringBuilder builder = new StringBuilder();
            try {
                JSONObject jsonObject = new JSONObject(commonConfigString);
                // An absent key passes "" to AdConfig.parseIntList. Whatever it returns replaces
                // the default list before the empty-list fallback after the try.
                this.blackNativeAdList = AdConfig.parseIntList(jsonObject.optString("blackNativeAdList"));
                // Read without a has() check, so an absent key sets 0, which equals the default
                // here.
                this.fbNativeIdControl = jsonObject.optInt("fbNativeIdControl");
                // optString gives "" for an absent key, and isAppOWEnable then returns false even
                // though the field default was "1".
                this.appOWEnable = jsonObject.optString("appOWEnable");
                if (jsonObject.has("interstitialConfigIndex")) {
                    this.interstitialConfigIndex = jsonObject.optInt("interstitialConfigIndex");
                }
                String interstitialAdListNewString = jsonObject.optString("interstitialAdListNew");
                if (interstitialAdListNewString != null) {
                    // An input of "3-2,,5-1" gives two AdTypeCount items, because the empty middle
                    // entry is skipped. A malformed entry throws NumberFormatException, which the
                    // JSONException catch below does not handle.
                    for (String adTypeCont : interstitialAdListNewString.split(",")) {
                        if (adTypeCont != null && adTypeCont.length() > 0) {
                            this.interstitialAdListNew.add(new AdTypeCount(adTypeCont));
                        }
                    }
                }
                // Parsed only when the value is a JSON array. A value of any other type leaves
                // adQuotaControl null.
                if (jsonObject.optJSONArray("adQuotaControl") != null) {
                    this.adQuotaControl = new AdQuotaControl(jsonObject.optJSONArray("adQuotaControl"));
                }
                if (jsonObject.has("minVideoLimitCount")) {
                    this.minVideoLimitCount = jsonObject.optInt("minVideoLimitCount");
                }
                if (this.blackNativeAdList != null) {
                    builder.append("blackNativeAdList = ").append(Arrays.toString(this.blackNativeAdList.toArray())).append("\n");
                }
                builder.append("fbNativeIdControl = ").append(this.fbNativeIdControl).append("\n");
                builder.append("appOWEnable = ").append(this.appOWEnable).append("\n");
                builder.append("interstitialConfigIndex = ").append(this.interstitialConfigIndex).append("\n");
                if (this.interstitialAdListNew != null) {
                    builder.append("interstitialAdListNew = ").append(Arrays.toString(this.interstitialAdListNew.toArray())).append("\n");
                }
                builder.append("minVideoLimitCount = ").append(this.minVideoLimitCount).append("\n");
                if (jsonObject.has("grayRefreshTime")) {
                    this.grayRefreshTime = jsonObject.optInt("grayRefreshTime");
                }
                builder.append("grayRefreshTime = ").append(this.grayRefreshTime).append("\n");
                JSONObject nativeAdListJsonObject = jsonObject.optJSONObject("nativeAdList");
                builder.append("CommonConfig nativeAdListJsonObject = ").append(nativeAdListJsonObject).append("\n");
                if (nativeAdListJsonObject != null) {
                    // If Gson fails, the error is logged and the default NativeAdList created at
                    // field initialization stays.
                    Gson gson = new Gson();
                    try {
                        this.nativeAdList = gson.fromJson(nativeAdListJsonObject.toString(), NativeAdList.class);
                    } catch (Exception e) {
                        TZLog.e("CommonConfig", "CommonConfig can't parse json");
                    }
                }
                builder.append("CommonConfig nativeAdList = ").append(this.nativeAdList).append("\n");
                if (jsonObject.has("appWallInstallCount")) {
                    this.appWallInstallCount = jsonObject.optInt("appWallInstallCount");
                }
                builder.append("appWallInstallCount = ").append(this.appWallInstallCount).append("\n");
                // Only an array value is parsed. optString on an array returns its JSON text,
                // which parseNativeAdClickToAdmob parses again.
                if (jsonObject.optJSONArray("nativeAdClickToAdmob") != null) {
                    parseNativeAdClickToAdmob(jsonObject.optString("nativeAdClickToAdmob"));
                }
                // Replaces the default list. Entries read before a malformed element are kept, and
                // the rest are lost.
                if (jsonObject.optJSONArray("offerWallWeightList") != null) {
                    this.offerWallWeightList = parseOfferWallWeightList(jsonObject.optString("offerWallWeightList"));
                }
                TZLog.d("CommonConfig", "offerWallWeightList = " + jsonObject.optString("offerWallWeightList"));
                if (jsonObject.has("videoAfterIntesitialCount")) {
                    this.videoAfterIntesitialCount = jsonObject.optInt("videoAfterIntesitialCount");
                }
                if (jsonObject.has("videoAfterVideoCount")) {
                    this.videoAfterVideoCount = jsonObject.optInt("videoAfterVideoCount");
                }
                builder.append("CommonConfig videoAfterIntesitialCount = ").append(this.videoAfterIntesitialCount).append("\n");
                builder.append("videoAfterVideoCount = ").append(this.videoAfterVideoCount).append("\n");
                if (jsonObject.has("videoAfterVideoWaitingTime")) {
                    this.videoAfterVideoWaitingTime = jsonObject.optInt("videoAfterVideoWaitingTime");
                }
                builder.append("CommonConfig videoAfterVideoWaitingTime = ").append(this.videoAfterVideoWaitingTime).append("\n");
                if (jsonObject.has("webviewOpenOffer")) {
                    // Parsing the text throws JSONException when the value is not a JSON object,
                    // which ends the reading of every later key.
                    JSONObject webviewOpenOfferJson = new JSONObject(jsonObject.optString("webviewOpenOffer"));
                    builder.append("webview open offer config = ").append(jsonObject.optString("webviewOpenOffer")).append("\n");
                    if (webviewOpenOfferJson.has("enabled")) {
                        // The config exists only when enabled is present. Its count stores the
                        // flag that canShowWebviewOpenOffer compares with BOOL.FALSE.
                        this.webviewOpenOfferConfig = new ItemList();
                        int enabled = webviewOpenOfferJson.optInt("enabled");
                        this.webviewOpenOfferConfig.setCount(enabled);
                        // When disabled, no items are set, so canShowWebviewOpenOffer returns
                        // false before it would look at them.
                        if (enabled == BOOL.FALSE) {
                            TZLog.i("CommonConfig", "webview open offer config enable = 0");
                        } else if (webviewOpenOfferJson.has("adProviderTypeList")) {
                            JSONArray adProviderTypeArray = webviewOpenOfferJson.optJSONArray("adProviderTypeList");
                            if (adProviderTypeArray != null) {
                                int length = adProviderTypeArray.length();
                                List<ItemList.IntPair> listBeen = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    ItemList.IntPair intPair = new ItemList.IntPair();
                                    // getJSONObject throws JSONException on an element that is not
                                    // an object. A missing adProviderType or ratio leaves that
                                    // side of the pair unset.
                                    JSONObject itemJson = adProviderTypeArray.getJSONObject(i);
                                    if (itemJson.has("adProviderType")) {
                                        intPair.setFirst(itemJson.optInt("adProviderType"));
                                    }
                                    if (itemJson.has("ratio")) {
                                        intPair.setSecond(itemJson.optInt("ratio"));
                                    }
                                    listBeen.add(intPair);
                                }
                                this.webviewOpenOfferConfig.setItems(listBeen);
                            }
                        }
                    }
                } else {
                    TZLog.i("CommonConfig", "do not has webview open offer config ");
                }
                if (jsonObject.has("loadingViewWaitingTime")) {
                    this.loadingViewWaitingTime = jsonObject.optInt("loadingViewWaitingTime");
                }
                builder.append("CommonConfig loadingViewWaitingTime = ").append(this.loadingViewWaitingTime).append("\n");
                if (jsonObject.has("loadingViewAdMaskEnable")) {
                    this.loadingViewAdMaskEnable = jsonObject.optInt("loadingViewAdMaskEnable");
                }
                builder.append("CommonConfig loadingViewAdMaskEnable = ").append(this.loadingViewAdMaskEnable).append("\n");
                if (jsonObject.has("checkinLoadingLeastShowTime")) {
                    this.checkinLoadingLeastShowTime = jsonObject.optInt("checkinLoadingLeastShowTime");
                }
                builder.append("CommonConfig checkinLoadingLeastShowTime = ").append(this.checkinLoadingLeastShowTime).append("\n");
                if (jsonObject.has("flurryNativeVideoAfterVideoWaitingTime")) {
                    this.flurryNativeVideoAfterVideoWaitingTime = jsonObject.optInt("flurryNativeVideoAfterVideoWaitingTime");
                }
                builder.append("CommonConfig  ").append("flurryNativeVideoAfterVideoWaitingTime").append(this.flurryNativeVideoAfterVideoWaitingTime).append("\n");
                if (jsonObject.has("flurryNativeVideoSendingCredits")) {
                    // Read as a double and narrowed to float, so 0.25 is stored exactly while 0.1
                    // becomes the nearest float.
                    this.flurryNativeVideoSendingCredits = (float) jsonObject.optDouble("flurryNativeVideoSendingCredits");
                }
                builder.append("CommonConfig  ").append("flurryNativeVideoSendingCredits").append(this.flurryNativeVideoSendingCredits).append("\n");
                if (jsonObject.has("flurryNativeVideoRewardWaitingTime")) {
                    this.flurryNativeVideoRewardWaitingTime = jsonObject.optInt("flurryNativeVideoRewardWaitingTime");
                }
                builder.append("CommonConfig  ").append("flurryNativeVideoRewardWaitingTime").append(this.flurryNativeVideoRewardWaitingTime).append("\n");
                // A present key builds the control from its text, even when that text is "". An
                // absent key leaves the field null.
                String areaClickControlString = jsonObject.has("areaClickControl") ? jsonObject.optString("areaClickControl") : null;
                if (areaClickControlString != null) {
                    this.areaClickControl = new LoggingAreaClickControl(areaClickControlString);
                }
                builder.append("CommonConfig  areaClickControlString = ").append(areaClickControlString).append("\n");
                // Built only when StringUtils.isEmpty is false for the string. An absent key passes null to it.
                String customAdSettingString = jsonObject.has("customAdSetting") ? jsonObject.optString("customAdSetting") : null;
                if (!org.apache.commons.lang.StringUtils.isEmpty(customAdSettingString)) {
                    this.customAdSetting = new CustomAdSetting(customAdSettingString);
                }
                // Follows the same rule as customAdSetting: the setting is built only from a
                // non-empty string.
                String specialOfferSettingForInsString = jsonObject.has("specialOfferSettingForIns") ? jsonObject.optString("specialOfferSettingForIns") : null;
                if (!org.apache.commons.lang.StringUtils.isEmpty(specialOfferSettingForInsString)) {
                    this.specialOfferSettingForIns = new SpecialOfferSettingForIns(specialOfferSettingForInsString);
                }
                if (jsonObject.has("checkinEndAdDelayShowTime")) {
                    this.checkinEndAdDelayShowTime = jsonObject.optInt("checkinEndAdDelayShowTime");
                }
                builder.append("CommonConfig  checkinEndAdDelayShowTime = ").append(this.checkinEndAdDelayShowTime).append("\n");
                if (jsonObject.has("miraVoCRate")) {
                    this.miraVoCRate = jsonObject.optDouble("miraVoCRate");
                }
                builder.append("miraVoCRate = ").append(this.miraVoCRate).append("\n");
                if (jsonObject.has("flurryNativeVideoEnable")) {
                    this.flurryNativeVideoEnable = jsonObject.optInt("flurryNativeVideoEnable");
                }
                builder.append("CommonConfig flurryNativeVideoEnable = ").append(this.flurryNativeVideoEnable).append("\n");
                if (jsonObject.has("flurryNativeVideoDemoEnable")) {
                    this.flurryNativeVideoDemoEnable = jsonObject.optInt("flurryNativeVideoDemoEnable");
                }
                builder.append("CommonConfig flurryNativeVideoDemoEnable = ").append(this.flurryNativeVideoDemoEnable).append("\n");
                if (jsonObject.has("flurryNativeVideoDemoNoBlackEnable")) {
                    this.flurryNativeVideoDemoNoBlackEnable = jsonObject.optInt("flurryNativeVideoDemoNoBlackEnable");
                }
                builder.append("CommonConfig flurryNativeVideoDemoNoBlackEnable = ").append(this.flurryNativeVideoDemoNoBlackEnable).append("\n");
                if (jsonObject.has("interstitialAdList")) {
                    this.interstitialAdList = jsonObject.optString("interstitialAdList");
                }
                builder.append("CommonConfig interstitialAdList = ").append(this.interstitialAdList).append("\n");
                if (jsonObject.has("interstitialAdPlacement")) {
                    this.interstitialAdPlacement = jsonObject.optString("interstitialAdPlacement");
                }
                builder.append("CommonConfig interstitialAdPlacement = ").append(this.interstitialAdPlacement).append("\n");
                if (jsonObject.has("interstitialAdLimit")) {
                    this.interstitialAdLimit = jsonObject.optString("interstitialAdLimit");
                }
                builder.append("CommonConfig interstitialAdLimit = ").append(this.interstitialAdLimit).append("\n");
                if (jsonObject.has("adPositionList")) {
                    this.adPositionList = jsonObject.optString("adPositionList");
                }
                builder.append("CommonConfig adPositionList = ").append(this.adPositionList).append("\n");
                if (jsonObject.has("videoStrategy")) {
                    // The raw text is kept for getVideoStrategy and is then parsed. A value that
                    // is not an object throws JSONException and stops the remaining keys.
                    this.videoStrategy = jsonObject.optString("videoStrategy");
                    JSONObject videoStrategyJson = new JSONObject(this.videoStrategy);
                    if (videoStrategyJson.has("videoLimitVPN")) {
                        this.videoLimitVPN = videoStrategyJson.optString("videoLimitVPN");
                    }
                    if (videoStrategyJson.has("totalLimitVPN")) {
                        this.totalLimitVPN = videoStrategyJson.optInt("totalLimitVPN");
                    }
                    if (videoStrategyJson.has("totalLimit")) {
                        this.totalLimit = videoStrategyJson.optInt("totalLimit");
                    }
                    if (videoStrategyJson.has("isVideoPreferCC")) {
                        // Any non-zero integer counts as true, so 2 gives true and 0 gives false.
                        this.isVideoPreferCC = videoStrategyJson.optInt("isVideoPreferCC") != 0;
                    }
                }
                // Logs the four values whether or not videoStrategy was present, showing the
                // defaults when it was absent.
                builder.append("CommonConfig VPNVideoLimitCountString = ").append(this.videoLimitVPN).append("\n")
                        .append("CommonConfig VPNVideoTotalLimit = ").append(this.totalLimitVPN).append("\n")
                        .append("CommonConfig totalLimit = ").append(this.totalLimit).append("\n")
                        .append("CommonConfig isVideoPreferCC = ").append(this.isVideoPreferCC).append("\n");
                if (jsonObject.has("chatNewAd3Config")) {
                    String chatNewAd3ConfigString = jsonObject.optString("chatNewAd3Config");
                    TZLog.i("CommonConfig", "CommonConfig chatNewThreeAdConfig = " + chatNewAd3ConfigString);
                    // The cast result replaces the default ChatNewThreeAdConfig. The summary line
                    // below calls toString on it.
                    this.chatNewThreeAdConfig = (ChatNewThreeAdConfig) GsonHelper.fromJson2(chatNewAd3ConfigString, ChatNewThreeAdConfig.class);
                }
                builder.append("CommonConfig chatNewThreeAdConfig data = ").append(this.chatNewThreeAdConfig.toString()).append("\n");
                if (jsonObject.has("mopubRequestMaxCount")) {
                    this.mopubRequestMaxCount = jsonObject.optInt("mopubRequestMaxCount");
                }
                builder.append("CommonConfig mopubRequestMaxCount = ").append(this.mopubRequestMaxCount).append("\n");
                if (jsonObject.has("feelingLuckyEndDelayTime")) {
                    this.feelingLuckyEndDelayTime = jsonObject.optLong("feelingLuckyEndDelayTime");
                }
                builder.append("feelingLuckyEndDelayTime = ").append(this.feelingLuckyEndDelayTime).append("\n");
                if (jsonObject.has("videoEndPlayInterstitialDisable")) {
                    this.videoEndPlayInterstitialDisable = jsonObject.optInt("videoEndPlayInterstitialDisable");
                }
                TZLog.i("CommonConfig", builder.append("videoEndPlayInterstitialDisable = ").append(this.videoEndPlayInterstitialDisable).append("\n").toString());
                if (jsonObject.has("isBannerChangeAd")) {
                    this.isBannerChangeAd = jsonObject.optInt("isBannerChangeAd");
                }
                TZLog.i("CommonConfig", "isBannerChangeAd = " + this.isBannerChangeAd);
                if (jsonObject.has("isLoadingEndChangeAd")) {
                    this.isLoadingEndChangeAd = jsonObject.optInt("isLoadingEndChangeAd");
                }
                TZLog.i("CommonConfig", "isLoadingEndChangeAd = " + this.isLoadingEndChangeAd);
                // The JSON key ends in "SOW" in capitals, while the field name ends in "Sow".
                if (jsonObject.has("canShowMopubInSOW")) {
                    this.canShowMopubInSow = jsonObject.optInt("canShowMopubInSOW");
                }
                TZLog.i("CommonConfig", "canShowMopubInSOW = " + this.canShowMopubInSow);
                if (jsonObject.has("advance")) {
                    String advanceString = jsonObject.optString("advance");
                    // This Gson call and the one for appWallOfferConfig are not wrapped, so a
                    // syntax error escapes the constructor. awardItem and surpriseConfig are
                    // wrapped.
                    this.advance = new Gson().fromJson(advanceString, AdvanceConfig.class);
                }
                if (jsonObject.has("appWallOfferConfig")) {
                    String appWallOfferConfigString = jsonObject.optString("appWallOfferConfig");
                    this.appWallOfferConfig = new Gson().fromJson(appWallOfferConfigString, AppWallOfferConfig.class);
                }
                if (jsonObject.has("unitTypeList")) {
                    String unitTypeListString = jsonObject.optString("unitTypeList");
                    this.unitTypeList = new UnitTypeList(unitTypeListString);
                }
                if (jsonObject.has("supersonicSdkEnable")) {
                    this.supersonicSdkEnable = jsonObject.optInt("supersonicSdkEnable");
                    TZLog.i("CommonConfig", "supersonicSdkEnable = " + this.supersonicSdkEnable);
                }
                if (jsonObject.has("nativeAdPreCacheMode")) {
                    this.nativeAdPreCacheMode = jsonObject.optInt("nativeAdPreCacheMode");
                    TZLog.i("CommonConfig", "nativeAdPreCacheMode = " + this.nativeAdPreCacheMode);
                }
                // Unlike the other keys, this one is snake_case. The parsed floats replace the
                // empty default list.
                if (jsonObject.has("vpn_admob_reward_list")) {
                    this.vpnAdmobRewardList = AdConfig.parseFloatList(jsonObject.optString("vpn_admob_reward_list"));
                }
                if (jsonObject.has("nativeAdClickLimit")) {
                    this.nativeAdClickLimitString = jsonObject.optString("nativeAdClickLimit");
                    TZLog.i("CommonConfig", "dana lee nativeAdClickLimit = " + this.nativeAdClickLimitString);
                }
                if (jsonObject.has("rewardVideoAdList")) {
                    this.rewardVideoAdList = jsonObject.optString("rewardVideoAdList");
                }
                String luckyBoxAdConfigString = jsonObject.has("luckyBoxAdConfig") ? jsonObject.optString("luckyBoxAdConfig") : null;
                // Follows the same non-empty rule as customAdSetting. Otherwise the default
                // LuckyBoxAdConfig stays.
                if (!org.apache.commons.lang.StringUtils.isEmpty(luckyBoxAdConfigString)) {
                    this.luckyBoxAdConfig = new LuckyBoxAdConfig(luckyBoxAdConfigString);
                }
                if (jsonObject.has("awardItem")) {
                    // A Gson failure is logged and keeps the default AwardItem, and parsing goes
                    // on to the next key.
                    try {
                        this.awardItem = new Gson().fromJson(jsonObject.optString("awardItem"), AwardItem.class);
                    } catch (RuntimeException e) {
                        TZLog.e("CommonConfig", "awardItem " + e);
                    }
                }
                if (jsonObject.has("surpriseConfig")) {
                    // A Gson failure is logged and keeps the default SurpriseConfig, and parsing
                    // goes on to the next key.
                    try {
                        this.surpriseConfig = new Gson().fromJson(jsonObject.optString("surpriseConfig"), SurpriseConfig.class);
                    } catch (RuntimeException e) {
                        TZLog.e("CommonConfig", "surpriseConfig " + e);
                    }
                }
                if (jsonObject.has("appWallOfferCount")) {
                    this.appWallOfferCount = jsonObject.optInt("appWallOfferCount");
                }
                if (jsonObject.has("showInterstitialInAppWallTime")) {
                    this.showInterstitialInAppWallTime = jsonObject.optInt("showInterstitialInAppWallTime");
                }
                if (jsonObject.has("adFlowControl")) {
                    String adFlowControlString = jsonObject.optString("adFlowControl");
                    TZLog.i("CommonConfig", "AdControlManager CommonConfig AdFlowControl = " + adFlowControlString);
                    // The cast result replaces the default AdFlowControl.
                    this.adFlowControl = (AdFlowControl) GsonHelper.fromJson2(adFlowControlString, AdFlowControl.class);
                }
                if (jsonObject.has("appWallTimerEnable")) {
                    this.appWallTimerEnable = jsonObject.optInt("appWallTimerEnable");
                }
                if (jsonObject.has("activityCenterNativeBannerEnable")) {
                    this.activityCenterNativeBannerEnable = jsonObject.optInt("activityCenterNativeBannerEnable");
                    TZLog.i("CommonConfig", "activityCenterNativeBannerEnable = " + this.activityCenterNativeBannerEnable);
                }
                if (jsonObject.has("nativeBannerCloseButtonConfig")) {
                    // Wrapped so that the NumberFormatException from a bad entry does not stop the
                    // keys that follow. Numbers added before the bad entry stay in the list.
                    try {
                        parseNativeBannerCloseButtonConfig(jsonObject.optString("nativeBannerCloseButtonConfig"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("nativeAdLibConfig")) {
                    this.nativeAdLibConfig = jsonObject.optString("nativeAdLibConfig");
                }
                TZLog.i("CommonConfig", "adCountLimitForAdVpn: " + this.nativeAdLibConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a JSONException as well, so a failed parse still ends with the three
            // default entries when the list is empty.
            if (this.blackNativeAdList.size() == 0) {
                this.blackNativeAdList.add(Integer.valueOf(22));
                this.blackNativeAdList.add(Integer.valueOf(39));
                this.blackNativeAdList.add(Integer.valueOf(34));
            }
            // The return skips the fallback below, which is meant only for null or empty input.
            return;
        }
        // Null or empty input reaches this point with every field at its initializer value.
        this.blackNativeAdList.add(Integer.valueOf(22));
        this.blackNativeAdList.add(Integer.valueOf(39));
        this.blackNativeAdList.add(Integer.valueOf(34));
    }

    public static AdvanceConfig getAdvanceConfig() {
        // Reads the instance AdConfig currently holds, not this object.
        return AdConfig.getInstance().getConfigData().advance;
    }

    public static AppWallOfferConfig getAppWallOfferConfig() {
        // Reads the instance AdConfig currently holds. canShowInstallOffer uses it when the test
        // flag is off.
        return AdConfig.getInstance().getConfigData().appWallOfferConfig;
    }

    public float getFlurryNativeVideoSendingCredits() {
        return this.flurryNativeVideoSendingCredits;
    }

    public int getCheckinEndAdDelayShowTime() {
        return this.checkinEndAdDelayShowTime;
    }

    public String getInterstitialAdList() {
        return this.interstitialAdList;
    }

    public List<AdTypeCount> getInterstitialAdListNew() {
        return this.interstitialAdListNew;
    }

    public String getInterstitialAdPlacement() {
        return this.interstitialAdPlacement;
    }

    public String getInterstitialAdLimit() {
        return this.interstitialAdLimit;
    }

    public String getAdPositionList() {
        return this.adPositionList;
    }

    public int getMinVideoLimitCount() {
        return this.minVideoLimitCount;
    }

    /**
     * Null unless adQuotaControl was a JSON array.
     */
    public AdQuotaControl getAdQuotaControl() {
        return this.adQuotaControl;
    }

    /**
     * 2 gives true for every user, 0 decides by user-id parity, and any other value, including the
     * default 1, gives false.
     */
    public boolean isInterstitialConfigEnabled() {
        boolean enabled = false;
        if (this.interstitialConfigIndex == 2) {
            enabled = true;
        } else if (this.interstitialConfigIndex == 0) {
            // Index 0 enables it for users with an even id
            String deviceId = DtAppInfo.getInstance().getUserId();
            // Long.parseLong throws NumberFormatException for a null or non-numeric id. The id
            // "1234" is even and enables the config, while "1235" disables it.
            long deviceIdLong = Long.parseLong(deviceId);
            if (deviceIdLong % 2 == 0) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean canShowInstallOffer(int adProviderType) {
        // Rows come from AdLimitStore while the appwall test flag is active, and otherwise from
        // the current AppWallOfferConfig.adLimit.
        int[][] adLimits = TestAdFlags.getInstance().isSowAppwallTestActive() ? AdLimitStore.loadAdLimit() : getAppWallOfferConfig().adLimit;
        TZLog.i("CommonConfig", adProviderType + "////" + (!SPUtilInsertAppWallOffer.getInstall(adProviderType)) + "////" + new Gson().toJson(adLimits));
        if (adLimits != null && adLimits.length > 0) {
            for (int i = 0; i < adLimits.length; i++) {
                int[] temp = adLimits[i];
                // Only the first row with at least three ints whose index 0 equals the type
                // decides. For type 3 and the rows {3,0,2},{3,0,5}, the first row has 2 > 0, so
                // the result depends only on getInstall(3). When no row matches, the result is
                // false.
                if (temp != null && temp.length >= 3 && temp[0] == adProviderType) {
                    if (temp[2] > 0 && !SPUtilInsertAppWallOffer.getInstall(adProviderType)) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public static int getNativeAdPreCacheMode() {
        // Static, so it reads the instance AdConfig holds at call time.
        CommonConfig config = AdConfig.getInstance().getConfigData();
        return config.nativeAdPreCacheMode;
    }

    public List<Float> getVpnAdmobRewardList() {
        // The defaults go into the stored list itself. Later reads see 1.0 followed by four 0.5
        // values, and a caller that clears the returned list causes a refill on the next call.
        if (this.vpnAdmobRewardList.size() == 0) {
            TZLog.i("CommonConfig", "vpnAdmobRewardList.size()==0, use default config");
            this.vpnAdmobRewardList.add(Float.valueOf(1.0f));
            this.vpnAdmobRewardList.add(Float.valueOf(0.5f));
            this.vpnAdmobRewardList.add(Float.valueOf(0.5f));
            this.vpnAdmobRewardList.add(Float.valueOf(0.5f));
            this.vpnAdmobRewardList.add(Float.valueOf(0.5f));
        }
        return this.vpnAdmobRewardList;
    }

    public String getNativeAdClickLimitString() {
        return this.nativeAdClickLimitString;
    }

    public String getNativeAdLibConfig() {
        return this.nativeAdLibConfig;
    }

    /**
     * Null unless the areaClickControl key was present.
     */
    public LoggingAreaClickControl getAreaClickControl() {
        return this.areaClickControl;
    }

    public int getGrayRefreshTime() {
        TZLog.d("CommonConfig", "getGrayRefreshTime grayRefreshTime = " + this.grayRefreshTime);
        return this.grayRefreshTime;
    }

    public int getLoadingViewWaitingTime() {
        TZLog.d("CommonConfig", "getLoadingViewWaitingTime loadingViewWaitingTime = " + this.loadingViewWaitingTime);
        return this.loadingViewWaitingTime;
    }

    public int getLoadingViewAdMaskEnable() {
        TZLog.i("CommonConfig", "getLoadingViewAdMaskEnable loadingViewAdMaskEnable = " + this.loadingViewAdMaskEnable);
        return this.loadingViewAdMaskEnable;
    }

    /**
     * Returns false when there is no config, when the stored flag equals BOOL.FALSE, or when no
     * matching pair passes. Pairs are checked in order, and a pair that fails does not end the
     * loop, so a later pair for the same type can still return true.
     */
    public boolean canShowWebviewOpenOffer(int adProviderType) {
        TZLog.i("CommonConfig", " adProviderType = " + adProviderType);
        ItemList webviewOpenOfferConfigData = this.webviewOpenOfferConfig;
        if (webviewOpenOfferConfigData == null) {
            TZLog.i("CommonConfig", " webviewOpenOfferConfigData = null");
            return false;
        } else if (webviewOpenOfferConfigData.getCount() == BOOL.FALSE) {
            TZLog.i("CommonConfig", " webviewOpenOfferConfigData enabled = false");
            return false;
        } else {
            List<ItemList.IntPair> listBeen = this.webviewOpenOfferConfig.getItems();
            if (listBeen != null) {
                int size = listBeen.size();
                for (int i = 0; i < size; i++) {
                    ItemList.IntPair intPair = listBeen.get(i);
                    if (adProviderType == intPair.getFirst()) {
                        // The user id's last two digits pick the bucket compared with the server rate
                        long deviceIdLong = Long.parseLong(DtAppInfo.getInstance().getUserId());
                        int serverRate = intPair.getSecond();
                        // Java's % keeps the sign of the dividend. The id 1234 gives bucket 34,
                        // which passes a ratio of 50 and fails a ratio of 30, while a negative id
                        // gives a negative bucket.
                        int ratio = (int) (deviceIdLong % 100);
                        TZLog.d("CommonConfig", "adProviderType = " + adProviderType + "_serverRate=" + serverRate + "_ratio=" + ratio);
                        if (ratio < serverRate) {
                            return true;
                        }
                    }
                }
            }
            // Also reached when the list exists but no pair passed.
            TZLog.i("CommonConfig", " webviewOpenOfferConfigData listBeen = null");
            return false;
        }
    }

    public AdFlowControl getAdFlowControl() {
        return this.adFlowControl;
    }

    public double getMiraVoCRate() {
        return this.miraVoCRate;
    }

    /**
     * Null unless the unitTypeList key was present.
     */
    public UnitTypeList getUnitTypeList() {
        return this.unitTypeList;
    }

    public String getRewardVideoAdList() {
        return this.rewardVideoAdList;
    }

    /**
     * Holds the raw JSON text, or "" when absent. Its parsed parts are exposed by the four getters
     * that follow.
     */
    public String getVideoStrategy() {
        return this.videoStrategy;
    }

    public String getVideoLimitVPN() {
        return this.videoLimitVPN;
    }

    /**
     * Integer.MAX_VALUE when videoStrategy lacks totalLimitVPN.
     */
    public int getTotalLimitVPN() {
        return this.totalLimitVPN;
    }

    /**
     * Integer.MAX_VALUE when videoStrategy lacks totalLimit.
     */
    public int getTotalLimit() {
        return this.totalLimit;
    }

    public boolean isVideoPreferCC() {
        return this.isVideoPreferCC;
    }

    public ChatNewThreeAdConfig getChatNewThreeAdConfig() {
        return this.chatNewThreeAdConfig;
    }

    /**
     * Returns the live list. Entries read before a malformed array element are included.
     */
    public ArrayList<DTOfferWallInfoType> getOfferWallWeightList() {
        return this.offerWallWeightList;
    }

    public int getVideoAfterIntesitialCount() {
        return this.videoAfterIntesitialCount;
    }

    public int getVideoAfterVideoCount() {
        return this.videoAfterVideoCount;
    }

    public int getVideoAfterVideoWaitingTime() {
        return this.videoAfterVideoWaitingTime;
    }

    public long getFeelingLuckyEndDelayTime() {
        return this.feelingLuckyEndDelayTime;
    }

    public int getVideoEndPlayInterstitialDisable() {
        return this.videoEndPlayInterstitialDisable;
    }

    public LuckyBoxAdConfig getLuckyBoxAdConfig() {
        return this.luckyBoxAdConfig;
    }

    /**
     * The default instance unless a surpriseConfig key parsed successfully with Gson.
     */
    public SurpriseConfig getSurpriseConfig() {
        return this.surpriseConfig;
    }

    /**
     * The default instance unless an awardItem key parsed successfully with Gson.
     */
    public AwardItem getAwardItem() {
        return this.awardItem;
    }

    public SpecialOfferSetting getSpecialOfferSetting() {
        return this.specialOfferSetting;
    }

    /**
     * Null unless the specialOfferSettingForIns key held a non-empty string.
     */
    public SpecialOfferSettingForIns getSpecialOfferSettingForIns() {
        return this.specialOfferSettingForIns;
    }
}
