package com.core.adlibrary.ad.scheme.watchvideo;

import android.text.TextUtils;
import android.util.SparseArray;

import com.core.adlibrary.config.IndependenceAdEnableBean;
import com.elrania.adlibrary.adConfig.AdConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ad settings the strategy managers build their ad instances from: which provider types to
 * use (in order) for rewarded videos and for interstitials at each ad position, how often each may
 * play, the app and placement ids per provider type, and which provider types are switched off.
 * Lists are comma separated provider types ("118,36,1237"); limits are "type-count" pairs
 * ("118-5,36-3"); the ad position list is a JSON object from position to provider types
 * ({"33":[28,39],"14":[1236]}).
 */
public class VideoInterstitialConfig {

    /** Provider types for interstitials at one ad position. */
    public static class InterstitialAdItem {
        public int adPosition;
        public List<Integer> screenAdList = new ArrayList<>();
    }

    private static final VideoInterstitialConfig INSTANCE = new VideoInterstitialConfig();

    private SparseArray<String> mDefaultAppIdMap = new SparseArray<>();
    private SparseArray<String> mDefaultPlacementIdMap = new SparseArray<>();
    private String mUserId;
    private boolean mTrackUser;
    private List<Integer> mVideoAdList = new ArrayList<>();
    private List<Integer> mRewardVideoAdList = new ArrayList<>();
    private List<Integer> mDynamicVideoAdList = new ArrayList<>();
    private List<Integer> mUnitVideoAdList = new ArrayList<>();
    private List<Integer> mInterstitialAdList = new ArrayList<>();
    private List<InterstitialAdItem> mCustomAdList = new ArrayList<>();
    private Map<Integer, Integer> mVideoCountLimit = new HashMap<>();
    private Map<Integer, Integer> mVideoCountLimitVPN = new HashMap<>();
    private Map<Integer, Integer> mInterstitialAdLimit = new HashMap<>();
    private Map<Integer, String> mInterstitialPlacement = new HashMap<>();
    private int mVideoLimitPeriod;
    private int mTotalLimit;
    private int mVPNVideoTotalLimit;
    private boolean mVideoPreferCC;
    private SparseArray<List<Integer>> mAdPositionList = new SparseArray<>();
    private SparseArray<List<Integer>> mAdPositionListForTest = new SparseArray<>();
    private boolean mTestMode;
    private List<IndependenceAdEnableBean> mIndependenceAdEnable = new ArrayList<>();
    private String mCountryCode;
    private String mVersion;
    private boolean mVpnConnected;

    public static VideoInterstitialConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaultAppIdMap(SparseArray<String> appIdMap) {
        mDefaultAppIdMap = appIdMap;
    }

    public void setDefaultPlacementId(SparseArray<String> placementIdMap) {
        mDefaultPlacementIdMap = placementIdMap;
    }

    public String getAppId(int adProviderType) {
        return mDefaultAppIdMap.get(adProviderType);
    }

    /** The placement id the ad config gives this provider type at this position, else the default one. */
    public String getPlacementId(int adProviderType, int adPosition) {
        String id = mInterstitialPlacement.get(adProviderType);
        try {
            String configured = AdConfigManager.Companion.getInstance().getInterstitialPlacementId(String.valueOf(adProviderType), adPosition, mTrackUser);
            if (!TextUtils.isEmpty(configured)) {
                id = configured;
            }
        } catch (Throwable e) {
            // no ad config loaded
        }
        return TextUtils.isEmpty(id) ? mDefaultPlacementIdMap.get(adProviderType) : id;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setTrackUser(boolean trackUser) {
        mTrackUser = trackUser;
    }

    public void setWithVideoAdListString(String list) {
        mVideoAdList = parseList(list);
    }

    public void setRewardVideoAdList(String list) {
        mRewardVideoAdList = parseList(list);
    }

    public void setDynamicVideoAdList(String list) {
        mDynamicVideoAdList = parseList(list);
    }

    /** The video provider types of the position being loaded; they go before the general lists. */
    public void setUnitVideoAdList(List<Integer> list) {
        mUnitVideoAdList = new ArrayList<>(list);
    }

    /** Video provider types in the order to try: the position's, else the dynamic, rewarded or general list. */
    public List<Integer> getVideoAdList() {
        for (List<Integer> list : new List[]{mUnitVideoAdList, mDynamicVideoAdList, mRewardVideoAdList}) {
            if (!list.isEmpty()) {
                return list;
            }
        }
        return mVideoAdList;
    }

    public void setWithInterstitialAdListString(String list) {
        if (!TextUtils.isEmpty(list)) {
            mInterstitialAdList = parseList(list);
        }
    }

    public void setWithIntersitialAdListString(String list) {
        setWithInterstitialAdListString(list);
    }

    public void setCustomAdList(List<InterstitialAdItem> list) {
        mCustomAdList = new ArrayList<>(list);
    }

    /** Interstitial provider types for this position: the position's own list if set, else the general one. */
    public List<Integer> getInterstitialAdList(int adPosition) {
        for (InterstitialAdItem item : mCustomAdList) {
            if (item.adPosition == adPosition && !item.screenAdList.isEmpty()) {
                return item.screenAdList;
            }
        }
        return mInterstitialAdList;
    }

    /** "type-placementId" pairs. */
    public void setWithInterstitialAdPlacementListString(String str) {
        mInterstitialPlacement.clear();
        if (!TextUtils.isEmpty(str)) {
            for (String pair : str.split(",")) {
                String[] p = pair.split("-", 2);
                try {
                    mInterstitialPlacement.put(Integer.parseInt(p[0].trim()), p[1].trim());
                } catch (RuntimeException e) {
                    // malformed pair skipped
                }
            }
        }
    }

    public void setWithVideoCountLimitString(String str) {
        mVideoCountLimit = parseLimits(str);
    }

    public void setWithVideoLimitCountVPNString(String str) {
        mVideoCountLimitVPN = parseLimits(str);
    }

    public void setWithInterstitialAdLimit(String str) {
        mInterstitialAdLimit = parseLimits(str);
    }

    public void setWithVideoLimitPeriod(int period) {
        mVideoLimitPeriod = period;
    }

    public void setWithTotalLimit(int totalLimit) {
        mTotalLimit = totalLimit;
    }

    public void setWithVPNVideoTotalLimit(int totalLimit) {
        mVPNVideoTotalLimit = totalLimit;
    }

    public void setVideoPreferCC(boolean videoPreferCC) {
        mVideoPreferCC = videoPreferCC;
    }

    /** Plays allowed for this provider type (the VPN limits while a VPN is connected); 0 means no limit. */
    public int getPlayLimit(int adProviderType, boolean video) {
        Map<Integer, Integer> limits = !video ? mInterstitialAdLimit : mVpnConnected && !mVideoCountLimitVPN.isEmpty() ? mVideoCountLimitVPN : mVideoCountLimit;
        Integer limit = limits.get(adProviderType);
        return limit == null ? 0 : limit;
    }

    public void setWitAdPositionListStr(String str) {
        mAdPositionList = new SparseArray<>();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject o = new JSONObject(str);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray a = o.getJSONArray(key);
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    list.add(a.getInt(i));
                }
                mAdPositionList.put(Integer.parseInt(key), list);
            }
        } catch (Exception e) {
            // a malformed list leaves the positions empty
        }
    }

    public void setAdPositionListSArrayForTest(SparseArray adPositionList) {
        mAdPositionListForTest = adPositionList == null ? new SparseArray<List<Integer>>() : adPositionList;
    }

    public void setTestMode(boolean testMode) {
        mTestMode = testMode;
    }

    /** Provider types of an ad position; in test mode the test lists. Null when the position has none. */
    public List<Integer> getAdPositionListWithPosition(int adPosition) {
        return mTestMode ? mAdPositionListForTest.get(adPosition) : mAdPositionList.get(adPosition);
    }

    public List<Integer> getRealAdPositionListWithPosition(int adPosition) {
        return mAdPositionList.get(adPosition);
    }

    public void setIndependenceAdEnableConfig(List<IndependenceAdEnableBean> config, String countryCode, String version, boolean vpnConnected) {
        mIndependenceAdEnable = new ArrayList<>(config);
        mCountryCode = countryCode;
        mVersion = version;
        mVpnConnected = vpnConnected;
    }

    /** False when an independenceAdEnable entry switches this provider type off here. */
    public boolean canUseAd(int adProviderType) {
        for (IndependenceAdEnableBean bean : mIndependenceAdEnable) {
            if (bean.adType != adProviderType || !matches(bean.countryCode, mCountryCode) || !matches(bean.version, mVersion)) {
                continue;
            }
            if (bean.enable == 0 || mVpnConnected && bean.vpnEnable == 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(String list, String value) {
        if (TextUtils.isEmpty(list)) {
            return true;
        }
        for (String s : list.split(",")) {
            if (s.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> parseList(String str) {
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for (String s : str.split(",")) {
                try {
                    list.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    // not a provider type
                }
            }
        }
        return list;
    }

    private static Map<Integer, Integer> parseLimits(String str) {
        Map<Integer, Integer> map = new HashMap<>();
        if (!TextUtils.isEmpty(str)) {
            for (String pair : str.split(",")) {
                String[] p = pair.split("-");
                if (p.length == 2) {
                    try {
                        map.put(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
                    } catch (NumberFormatException e) {
                        // malformed pair skipped
                    }
                }
            }
        }
        return map;
    }
}
