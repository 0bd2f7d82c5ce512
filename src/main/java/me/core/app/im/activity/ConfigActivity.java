/*
 * Shows a two-level debug view of the ad configuration held in the AdConfig singleton and related
 * managers, as a list of rows. Each row is a map with TYPE, KEY and VALUE entries built by getMap.
 * The activity reads a section name from the TITLE intent extra, getdata turns that name into
 * rows, and ConfigListAdapter renders them in the ListView. Tapping a row may open a dedicated
 * test screen, flip a switch and rebuild the list, or, when the row's value is a non-empty List,
 * launch another ConfigActivity titled with the row's KEY so getdata builds that section. The
 * activity is registered with the default EventBus between onCreate and onDestroy and rebuilds its
 * rows whenever an UpdateAdTestUtilEvent arrives.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.adapter.ConfigListAdapter;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.event.UpdateAdTestUtilEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.mvp.modules.ad.test.QATestChangeConfigurationsActivity;
import me.core.app.im.mvp.test.AdTestModeActivity;
import me.core.app.im.mvp.test.BlackTestActivity;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.mvp.test.nativeadlist.AdListMockActivity;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import app.ad.util.AdUtils;

/**
 * A single instance shows one section; drilling down stacks another instance of the same class on
 * top, each holding its own title, rows and adapter.
 */
public class ConfigActivity extends DTActivity {

    private ConfigListAdapter mConfigAdapter;
    /**
     * Rows currently shown, replaced as a whole by updateUI and indexed by position in the click
     * handler, so it must stay the same list the adapter was last given; getdata may leave it null
     * for a section with nothing to show.
     */
    private List<Map<String, Object>> mList;
    private String mTitle;
    private static final String TAG = "ConfigActivity";
    /**
     * TITLE is also the intent extra key carrying the section name into a child instance, while
     * KEY, VALUE and TYPE are the keys inside each row map.
     */
    public static final String TITLE = "Title";
    public static final String KEY = "Key";
    public static final String VALUE = "Value";
    public static final String TYPE = "Type";
    /**
     * Row kinds stored under TYPE; title rows act as section headers and always carry 0 as their
     * value.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_TITLE = 1;
    private Context mContext;
    private ListView mListView;
    /**
     * These labels serve both as row KEYs and as titles passed to child instances, so a row only
     * drills into the intended section when its KEY string is identical to a case label in
     * getdata.
     */
    private static final String AD_LIST = "Native广告链(banner/loading/end...)";
    private static final String VIDEO_AD_LIST = "视频广告链";
    private static final String INTERSTITIAL_LIST = "插屏广告链";
    private static final String NCN_SOW = "非中国注册用户下Sow支持广告商";
    private static final String CN_SOW = "中国注册用户下Sow支持广告商";
    private static final String TEST_VIDEO_INTERSTITIAL = "视频插屏入口";
    public static final String CLIENT_CONSOLE = "Client Console";
    private static final String VIDEO_LIMIT = "视频播放次数限制";
    private static final String RELATIVED_VIDEO_MAP = "需要联播视频";
    private static final String APPOW_ENABLE = "AppWall开关";
    private static final String APPWALL_INSTALL_COUNT = "一期appwall总的安装次数";
    private static final String VIDEO_PERIOD = "视频周期单独长度，以小时为单位";
    private static final String NATIVE_AD_LIST = "Native广告链";
    private static final String NONINCENTIVE_NOFREE = "非免费短信广告链";
    private static final String NONINCENTIVE_EX = "免费短信广告链";
    private static final String AD_QUOTA = "quota控制周期内的安装量";
    public static final int REQUEST_CODE_SECOND_LIST = 1;
    private static final String WAIT_LOADING_AD_LIST = "过度界面广告链";
    private static final String LOADING_NATIVE_AD_LIST = "暂时没有广告位使用，不带诱导点击的过渡界面展示的native广告链";
    private static final String FLURRY_NATIVE = "FlurryNative广告请求个数";
    private static final String GUANGGAOSHANG_HEGUI = "广告商合规";
    private static final String APPWALL_PROVIDER = "appwall支持广告商";
    private static final String CALL_END_DYNAMIC_AD_LIST_EXTRA = "callend动态广告链";
    private static final String END_SHOW_NATIVE_AD_LIST = "native插屏广告链";
    private static final String MSG_LIST_PAGE_DYNAMIC_AD_LIST_EXTRA = "消息第四位动态广告位";
    private static final String CALL_RECENTS_PERIOD = "电话历史记录界面Native刷新周期";
    private static final String CALL_RECENTS_NATIVE_AD_LIST = "callrecent广告链";
    private static final String LAST_AD_VER_CODE = "接口配置版本";
    private static final String DRAW_LOTTERY_NATIVE_AD_LIST = "lottery广告链";
    private static final String NATIVE_AD_RATIO_CONTROL = "过渡界面点击诱导灰度控制";
    private static final String GREY_SCALE = "灰度";
    private static final String VIDEO_AFTER_VIDEO_WAITING_TIME = "新增广告位1的过度界面展示时长";
    private static final String VIDEO_AFTER_VIDEO_COUNT = "新增视频广告位1 一天展示次数";
    private static final String VIDEO_AFTER_INTESITIAL_COUNT = "新增视频广告位2 一天展示次数";
    private static final String INTERSTITIAL_AD_LIST_NEW = "插屏广告链，B链条";
    private static final String OTHER_CONFIG = "其他配置内容";
    private static final String TEST_ENTRY = "快捷入口";
    private static final String ADLIST_JIEKOUPEIZHI = "AdList接口配置";
    private static final String TEST_MODE_SWITCH = "测试模式总开关(开启之后pn1日志会打印)";
    private static final String IS_IN_RISK_REGION = "高位区域判断";
    private static final String BLACK_AD_TYPES = "广告商黑名单";
    private static final String TEST_VPN_COUNTRY_SWITCH = "VPN 国家开关打开";
    private static final String TEST_VPN_ELRANIA_SWITCH = "VPN ELRANIA 开关打开";
    private static final String TEST_AD_BUY_USER = "号码广告买量用户";
    private static final String TEST_PRIMARY_NUMBER_IS_NEW_FREE_NUMBER = "主号码为新类型免费号码";
    private static final String TEST_UNLIMITED_PLAN_NUMBER_UNSUBSCRIBED = "号码已经订阅不限量套餐";
    private static final String TEST_VPN_IN_AD_BALCK = "是否在黑名单中";
    private static final String TEST_SHOW_COMMCONFIG = "AdConfig CommonConfig 配置";
    private static final String TEST_SHOW_APPCOMMCONFIG = "AppCommonConfig 配置";

    /**
     * Packs one row; the value is kept as an Object because its runtime type decides what a tap
     * does: a List may drill down, while a String or number only displays.
     */
    private Map<String, Object> getMap(int type, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(TYPE, type);
        map.put(KEY, key);
        map.put(VALUE, value);
        return map;
    }

    /**
     * Builds the rows for the section named by title. An unrecognised title falls to default and
     * yields an empty list. Several cases return null when their source list is empty, and
     * AD_QUOTA yields null when its JSON cannot be read. Provider ids are shown as the id followed
     * by AdProviderType.getName in parentheses, for example 34 becomes "34(name)".
     */
    private List<Map<String, Object>> getdata(final String title) {
        List<Map<String, Object>> list = new ArrayList<>();
        switch (title) {
            case AD_LIST: {
                list.add(getMap(TYPE_TITLE, VIDEO_AD_LIST, 0));
                // Comma-separated id strings become lists, so "34,12" gives a two-element value
                // and the row opens the VIDEO_AD_LIST section when tapped.
                list.add(getMap(TYPE_CONTENT, VIDEO_AD_LIST, Arrays.asList(AdConfig.getInstance().videoListEx.split(","))));
                list.add(getMap(TYPE_TITLE, INTERSTITIAL_LIST, 0));
                list.add(getMap(TYPE_CONTENT, INTERSTITIAL_LIST, Arrays.asList(AdConfig.getInstance().interstitialList.split(","))));
                list.add(getMap(TYPE_TITLE, NATIVE_AD_LIST, 0));
                list.add(getMap(TYPE_CONTENT, NONINCENTIVE_EX, AdConfig.getInstance().getNonIncentiveAdList().getNonIncentiveEx()));
                list.add(getMap(TYPE_CONTENT, NONINCENTIVE_NOFREE, AdConfig.getInstance().getNonIncentiveAdList().getNonIncentiveNoFree()));
                list.add(getMap(TYPE_CONTENT, WAIT_LOADING_AD_LIST, AdConfig.getInstance().getNonIncentiveAdList().getWaitLoadingAdList()));
                list.add(getMap(TYPE_CONTENT, END_SHOW_NATIVE_AD_LIST, AdConfig.getInstance().getNonIncentiveAdList().getEndShowNativeAdList()));
                list.add(getMap(TYPE_CONTENT, LOADING_NATIVE_AD_LIST, AdConfig.getInstance().getNonIncentiveAdList().getLoadingNativeAdList()));
                list.add(getMap(TYPE_CONTENT, CALL_RECENTS_NATIVE_AD_LIST, AdConfig.getInstance().getNonIncentiveAdList().getCallRecentsNativeAdList()));
                list.add(getMap(TYPE_CONTENT, DRAW_LOTTERY_NATIVE_AD_LIST, AdConfig.getInstance().getNonIncentiveAdList().getDrawLotteryNativeAdList()));
                list.add(getMap(TYPE_CONTENT, MSG_LIST_PAGE_DYNAMIC_AD_LIST_EXTRA, AdConfig.getInstance().getNonIncentiveAdList().getMsgListPageDynamicAdListExtra()));
                list.add(getMap(TYPE_CONTENT, CALL_END_DYNAMIC_AD_LIST_EXTRA, AdConfig.getInstance().getNonIncentiveAdList().getCallEndDynamicAdList()));
                list.add(getMap(TYPE_CONTENT, CALL_RECENTS_PERIOD, AdConfig.getInstance().getNonIncentiveAdList().getCallRecentsPeriod()));

                // One string per provider key in the ratio map; the strings are not displayed
                // here, and the list's size only makes the row tappable into
                // NATIVE_AD_RATIO_CONTROL.
                final String mNativeAdRatioControl[] = new String[AdConfig.getInstance().getNonIncentiveAdList().getRatioControl().getRatioMap().size()];
                int i = 0;
                for (Integer key : AdConfig.getInstance().getNonIncentiveAdList().getRatioControl().getRatioMap().keySet()) {
                    mNativeAdRatioControl[i] = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl().getRatioMap().get(key).toString();
                    i++;
                }
                list.add(getMap(TYPE_CONTENT, NATIVE_AD_RATIO_CONTROL, Arrays.asList(mNativeAdRatioControl)));
                break;
            }
            case VIDEO_AD_LIST:
                // Each entry is parsed with Integer.valueOf to look up the provider name, so a
                // non-numeric entry throws NumberFormatException and stops the activity from
                // building this section.
                if (AdConfig.getInstance().videoListEx.split(",") == null || AdConfig.getInstance().videoListEx.split(",").length == 0) {
                    return null;
                }
                for (int i = 0; i < AdConfig.getInstance().videoListEx.split(",").length; i++) {
                    list.add(getMap(TYPE_CONTENT, AdConfig.getInstance().videoListEx.split(",")[i] + String.format("(%s)", AdProviderType.getName(Integer.valueOf(AdConfig.getInstance().videoListEx.split(",")[i]))), ""));
                }
                break;
            case INTERSTITIAL_LIST:
                if (AdConfig.getInstance().interstitialList.split(",") == null || AdConfig.getInstance().interstitialList.split(",").length == 0) {
                    return null;
                }
                // Same shape as the video case: each comma-separated id becomes one row with an
                // empty value, so these rows do nothing when tapped.
                for (int i = 0; i < AdConfig.getInstance().interstitialList.split(",").length; i++) {
                    list.add(getMap(TYPE_CONTENT, AdConfig.getInstance().interstitialList.split(",")[i] + String.format("(%s)", AdProviderType.getName(Integer.valueOf(AdConfig.getInstance().interstitialList.split(",")[i]))), ""));
                }
                break;
            case VIDEO_LIMIT:
                if (AdConfig.getInstance().videoLimit.split(",") == null || AdConfig.getInstance().videoLimit.split(",").length == 0) {
                    return null;
                } else {
                    for (int i = 0; i < AdConfig.getInstance().videoLimit.split(",").length; i++) {
                        // Each videoLimit entry is read as "type-limit": "34-5" gives the key
                        // "34(name)" and the value "5". An entry without a dash throws
                        // ArrayIndexOutOfBoundsException.
                        list.add(getMap(TYPE_CONTENT, AdConfig.getInstance().videoLimit.split(",")[i].split("-")[0] + String.format("(%s)", AdProviderType.getName(Integer.valueOf(AdConfig.getInstance().videoLimit.split(",")[i].split("-")[0]))), AdConfig.getInstance().videoLimit.split(",")[i].split("-")[1]));
                    }
                }
                break;
            case OTHER_CONFIG: {
                list.add(getMap(TYPE_CONTENT, APPWALL_INSTALL_COUNT, AdConfig.getInstance().getConfigData().getAppWallInstallCount()));
                // These two values are fixed literals rather than read from AdConfig.
                list.add(getMap(TYPE_CONTENT, VIDEO_PERIOD, "1 day"));
                list.add(getMap(TYPE_CONTENT, FLURRY_NATIVE, 3));
                list.add(getMap(TYPE_CONTENT, VIDEO_AFTER_VIDEO_WAITING_TIME, AdConfig.getInstance().getConfigData().getVideoAfterVideoWaitingTime()));
                // If the quota JSON cannot be parsed, adQuotaArray stays the empty array created
                // above and the exception is swallowed.
                String QuotaJsonStr = AdConfig.getInstance().getConfigData().getAdQuotaControl().toString();
                JSONArray adQuotaArray = new JSONArray();
                try {
                    JSONObject quotaJsonContent = new JSONObject(QuotaJsonStr);
                    adQuotaArray = quotaJsonContent.getJSONArray("adQuotaItemArray");
                } catch (Exception e) {

                }
                // The array is sized from the number of quota items, so the AD_QUOTA row opens its
                // section only when at least one item was found; only its length matters for the
                // tap check.
                final String adQuotaControl[] = new String[adQuotaArray.length()];
                list.add(getMap(TYPE_CONTENT, AD_QUOTA, Arrays.asList(adQuotaControl)));

                final String mNativeAdRatioControl2[] = new String[AdConfig.getInstance().getConfigData().getNativeAdRatioMap().size()];
                int i = 0;
                for (Integer key : AdConfig.getInstance().getConfigData().getNativeAdRatioMap().keySet()) {
                    mNativeAdRatioControl2[i] = AdConfig.getInstance().getConfigData().getNativeAdRatioMap().get(key).toString();
                    i++;
                }
                list.add(getMap(TYPE_CONTENT, GREY_SCALE, Arrays.asList(mNativeAdRatioControl2)));
                list.add(getMap(TYPE_CONTENT, VIDEO_AFTER_VIDEO_COUNT, AdConfig.getInstance().getConfigData().getVideoAfterVideoCount()));
                list.add(getMap(TYPE_CONTENT, VIDEO_AFTER_INTESITIAL_COUNT, AdConfig.getInstance().getConfigData().getVideoAfterIntesitialCount()));
                // Copies each new-interstitial entry's toString so the row's list size reflects
                // the entry count and the row can open INTERSTITIAL_AD_LIST_NEW.
                String mInterstitialConfigNew[] = new String[AdConfig.getInstance().getConfigData().getInterstitialAdListNew().size()];

                for (int j = 0; j < AdConfig.getInstance().getConfigData().getInterstitialAdListNew().size(); j++) {
                    mInterstitialConfigNew[j] = AdConfig.getInstance().getConfigData().getInterstitialAdListNew().get(j).toString();
                }
                list.add(getMap(TYPE_CONTENT, INTERSTITIAL_AD_LIST_NEW, Arrays.asList(mInterstitialConfigNew)));
                // The flag is shown as the number 1 or 0; because that value is not a List,
                // tapping this row does nothing.
                list.add(getMap(TYPE_CONTENT, APPOW_ENABLE, AdConfig.getInstance().getConfigData().isAppOWEnable() ? 1 : 0));
                break;
            }
            case CLIENT_CONSOLE:
                // Yes and no labels for the ad-buy status flags, computed once each time the
                // section is built.
                String adBuyUserStr = AdBuyPhoneNumberManager.getInstance().isAdBuyUser() ? "是" : "否";
                String adBuyPNFreeNumberStr = AdBuyPhoneNumberManager.getInstance().isPrimaryUSNewFreeNumber() ? "是" : "否";
                String adBuyUnlimitedPlanSubStr = AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed() ? "是" : "否";
                String isInBlackAdList = AdUtils.hasAdCategoryConfig() ? "在黑名单" : "不在黑名单";
                String testMode = TestAdFlags.getInstance().isTestModeActive() ? "on" : "off";

                list.add(getMap(TYPE_CONTENT, TEST_AD_BUY_USER, adBuyUserStr));
                list.add(getMap(TYPE_CONTENT, TEST_PRIMARY_NUMBER_IS_NEW_FREE_NUMBER, adBuyPNFreeNumberStr));
                list.add(getMap(TYPE_CONTENT, TEST_UNLIMITED_PLAN_NUMBER_UNSUBSCRIBED, adBuyUnlimitedPlanSubStr));
                list.add(getMap(TYPE_CONTENT, TEST_VPN_IN_AD_BALCK, isInBlackAdList));

                list.add(getMap(TYPE_CONTENT, TEST_MODE_SWITCH, testMode));

                // Holds the video and interstitial lists; the click handler matches AD_LIST before
                // testing the value, so this row opens AdListMockActivity instead of drilling in.
                List<List<String>> dataList = new ArrayList<>();
                dataList.add(Arrays.asList(AdConfig.getInstance().videoListEx.split(",")));
                dataList.add(Arrays.asList(AdConfig.getInstance().interstitialList.split(",")));

                list.add(getMap(TYPE_CONTENT, AD_LIST, dataList));

                // An empty list is enough here because the click handler matches this key, and
                // TEST_ENTRY, before the empty-list toast branch can be reached.
                list.add(getMap(TYPE_CONTENT, TEST_VIDEO_INTERSTITIAL, new ArrayList<>()));

                list.add(getMap(TYPE_TITLE, GUANGGAOSHANG_HEGUI, 0));

                // The black types are shown as one string, for example "[3, 7]"; with none
                // configured Arrays.toString receives null and the row shows the text null. A tap
                // opens BlackTestActivity.
                int blackTypes[] = AdConfig.getInstance().getBlackAdTypes();
                String blackTypeStr[] = null;
                if (blackTypes == null || blackTypes.length == 0) {
                } else {
                    blackTypeStr = new String[blackTypes.length];
                    for (int i = 0; i < blackTypes.length; i++) {
                        blackTypeStr[i] = String.valueOf(blackTypes[i]);
                    }
                }

                list.add(getMap(TYPE_CONTENT, BLACK_AD_TYPES, Arrays.toString(blackTypeStr) == null ? blackTypeStr: Arrays.toString(blackTypeStr)));

                list.add(getMap(TYPE_TITLE, ADLIST_JIEKOUPEIZHI, 0));
                list.add(getMap(TYPE_CONTENT, LAST_AD_VER_CODE, AccountManager2.getInstance().getContactCount()));
                HashMap<Integer, Integer> relatvieMap1 = AdManager.getInstance().getRelativedVideoMap();
                String linkData = "";
                if (relatvieMap1 == null || relatvieMap1.size() == 0) {
                } else {
                    for (Map.Entry<Integer, Integer> entry : relatvieMap1.entrySet()) {
                        Integer key = entry.getKey();
                        Integer value = entry.getValue();
                        linkData = linkData + key + "-" + value + ",";
                    }
                    String Datas[] = linkData.split(",");
                }

                // A tap drills into the VIDEO_LIMIT case, which expects every entry in
                // "type-limit" form.
                list.add(getMap(TYPE_CONTENT, VIDEO_LIMIT, Arrays.asList(AdConfig.getInstance().videoLimit.split(","))));
                list.add(getMap(TYPE_CONTENT, TEST_ENTRY, new ArrayList<>()));

                // A two-item list whose only role is to make the OTHER_CONFIG row tappable.
                List<Integer> daJianPeiZhiList = new ArrayList<>();
                daJianPeiZhiList.add(AdConfig.getInstance().getConfigData().getAppWallInstallCount());
                daJianPeiZhiList.add(AdConfig.getInstance().getConfigData().getVideoAfterVideoWaitingTime());
                list.add(getMap(TYPE_CONTENT, OTHER_CONFIG, daJianPeiZhiList));

                // Both VPN rows show the current on/off state; the click handler toggles the
                // matching flag and rebuilds this list so the text updates.
                list.add(getMap(TYPE_CONTENT, TEST_VPN_COUNTRY_SWITCH, VPNChecker.VPN_COUNTRY_TEST_SWITCHER ? "on" : "off"));
                list.add(getMap(TYPE_CONTENT, TEST_VPN_ELRANIA_SWITCH, AppConfig.getInstance().getAppCommonConfig().elraniaDingVpnEnable ? "on" : "off"));

                break;
            case AD_QUOTA:
                // Expects a JSON object with an "adQuotaItemArray", where each item holds adType,
                // adQuotaEnable and an "adQuota" object with quota and dayLength. For example,
                // adType 34, enable 1, quota 5 and dayLength 1 give the title "34(name)-1" and
                // content rows 5 and 1. Any missing field throws, and the whole section becomes
                // null, dropping rows already added.
                String QuotaJsonStr1 = AdConfig.getInstance().getConfigData().getAdQuotaControl().toString();
                try {
                    JSONObject quotaJsonContent = new JSONObject(QuotaJsonStr1);
                    JSONArray jsonArray = quotaJsonContent.getJSONArray("adQuotaItemArray");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = new JSONObject(jsonArray.getString(i));
                        long dayLength = object.getJSONObject("adQuota").getLong("dayLength");
                        int quota = object.getJSONObject("adQuota").getInt("quota");
                        int adQuotaEnable = object.getInt("adQuotaEnable");
                        int adType = object.getInt("adType");
                        TZLog.i(TAG, "dayLength=" + dayLength + ";" + "quota=" + quota + ";" + "adQuotaEnable=" + adQuotaEnable + ";" + "adType=" + adType);

                        list.add(getMap(TYPE_TITLE, adType + String.format("(%s)", AdProviderType.getName(adType)) + "-" + adQuotaEnable, 0));
                        list.add(getMap(TYPE_CONTENT, "安装个数", quota));
                        list.add(getMap(TYPE_CONTENT, "安装周期", dayLength));
                    }
                } catch (Exception e) {
                    TZLog.i(TAG, "Exception = " + e);
                    list = null;
                }
                TZLog.i(TAG, QuotaJsonStr1);
                break;
            case GREY_SCALE:
                String strDa[] = new String[AdConfig.getInstance().getConfigData().getNativeAdRatioMap().size()];
                TZLog.i(TAG, Arrays.toString(strDa));
                for (Integer key : AdConfig.getInstance().getConfigData().getNativeAdRatioMap().keySet()) {
                    // Each provider key gets a title row, followed by one content row per
                    // placement entry in its list.
                    list.add(getMap(TYPE_TITLE, key + String.format("(%s)", AdProviderType.getName(key)), 0));
                    for (int i = 0; i < AdConfig.getInstance().getConfigData().getNativeAdRatioMap().get(key).size(); i++) {
                        // placement and ratio are read back from the entry's toString() form
                        String adPlacementStr = AdConfig.getInstance().getConfigData().getNativeAdRatioMap().get(key).get(i).toString();
                        // Assumes a toString shaped like "{a=12, b=30}": the first pair gives 12
                        // after splitting on the comma and the equals sign, and the second pair
                        // gives 30 once spaces and the closing brace are removed. Any other shape
                        // throws.
                        int adPlacement = Integer.valueOf(adPlacementStr.split(",")[0].split("=")[1].replace(" ", ""));
                        int ratio = Integer.valueOf(adPlacementStr.split(",")[1].split("=")[1].replace(" ", "").replace("}", ""));

                        list.add(getMap(TYPE_CONTENT, "广告位:" + adPlacement + String.format("(%s)", BannerInfo.getGaActionPrefix(adPlacement)), "切换比例:" + ratio));
                    }
                }

                break;
            case INTERSTITIAL_AD_LIST_NEW:
                // Entries are copied to strings first, then an empty list returns null so the
                // screen shows nothing.
                int sd = AdConfig.getInstance().getConfigData().getInterstitialAdListNew().size();
                String mNewInterstitialConfig[] = new String[sd];
                for (int i = 0; i < AdConfig.getInstance().getConfigData().getInterstitialAdListNew().size(); i++) {
                    mNewInterstitialConfig[i] = AdConfig.getInstance().getConfigData().getInterstitialAdListNew().get(i).toString();
                }
                int count = mNewInterstitialConfig.length;
                if (count == 0) {
                    TZLog.i(TAG, "null");
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    // Same string parsing as the grey-scale case: the first pair is read as the ad
                    // type and the second as the count, for example "{a=34, b=2}" gives the key
                    // "34(name)" and the value 2.
                    int adType = Integer.valueOf(mNewInterstitialConfig[i].split(",")[0].split("=")[1].replace(" ", ""));
                    TZLog.i(TAG, "adType = " + adType);
                    int adCount = Integer.valueOf(mNewInterstitialConfig[i].split(",")[1].split("=")[1].replace(" ", "").replace("}", ""));
                    TZLog.i(TAG, "adCount = " + adCount);
                    list.add(getMap(TYPE_CONTENT, adType + String.format("(%s)", AdProviderType.getName(adType)), adCount));
                }
                break;
            case NONINCENTIVE_EX:
                // The native-list cases below share one pattern: null or empty returns null, and
                // otherwise each provider id becomes a row with an empty String value, so tapping
                // it does nothing.
                List<Integer> ex = AdConfig.getInstance().getNonIncentiveAdList().getNonIncentiveEx();
                if (ex == null || ex.size() == 0) {
                    return null;
                }
                for (int i = 0; i < ex.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(ex.get(i)) + String.format("(%s)", AdProviderType.getName(ex.get(i))), ""));
                }
                break;
            case NONINCENTIVE_NOFREE:
                List<Integer> noFree = AdConfig.getInstance().getNonIncentiveAdList().getNonIncentiveNoFree();
                if (noFree == null || noFree.size() == 0) {
                    return null;
                }
                for (int i = 0; i < noFree.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(noFree.get(i)) + String.format("(%s)", AdProviderType.getName(noFree.get(i))), ""));
                }
                break;
            case WAIT_LOADING_AD_LIST:
                List<Integer> WaitAdList = AdConfig.getInstance().getNonIncentiveAdList().getWaitLoadingAdList();
                if (WaitAdList == null || WaitAdList.size() == 0) {
                    return null;
                }
                for (int i = 0; i < WaitAdList.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(WaitAdList.get(i)) + String.format("(%s)", AdProviderType.getName(WaitAdList.get(i))), ""));
                }
                break;
            case END_SHOW_NATIVE_AD_LIST:
                List<Integer> endShowNativeAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndShowNativeAdList();
                if (endShowNativeAdList == null || endShowNativeAdList.size() == 0) {
                    return null;
                }
                for (int i = 0; i < endShowNativeAdList.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(endShowNativeAdList.get(i)) + String.format("(%s)", AdProviderType.getName(endShowNativeAdList.get(i))), ""));
                }
                break;
            case LOADING_NATIVE_AD_LIST:
                List<Integer> LOADING_NATIVE = AdConfig.getInstance().getNonIncentiveAdList().getLoadingNativeAdList();
                if (LOADING_NATIVE == null || LOADING_NATIVE.size() == 0) {
                    return null;
                }
                for (int i = 0; i < LOADING_NATIVE.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(LOADING_NATIVE.get(i)) + String.format("(%s)", AdProviderType.getName(LOADING_NATIVE.get(i))), ""));
                }
                break;
            case CALL_END_DYNAMIC_AD_LIST_EXTRA:
                List<Integer> extraList = AdConfig.getInstance().getNonIncentiveAdList().getCallEndDynamicAdList();
                if (extraList == null || extraList.size() == 0) {
                    return null;
                }
                for (int i = 0; i < extraList.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(extraList.get(i)) + String.format("(%s)", AdProviderType.getName(extraList.get(i))), ""));
                }
                break;
            case MSG_LIST_PAGE_DYNAMIC_AD_LIST_EXTRA:
                List<Integer> extraList4T = AdConfig.getInstance().getNonIncentiveAdList().getMsgListPageDynamicAdListExtra();
                if (extraList4T == null || extraList4T.size() == 0) {
                    return null;
                }
                for (int i = 0; i < extraList4T.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(extraList4T.get(i)) + String.format("(%s)", AdProviderType.getName(extraList4T.get(i))), ""));
                }
                break;
            case CALL_RECENTS_NATIVE_AD_LIST:
                List<Integer> callRecentsAdList = AdConfig.getInstance().getNonIncentiveAdList().getCallRecentsNativeAdList();
                if (callRecentsAdList == null || callRecentsAdList.size() == 0) {
                    return null;
                }
                for (int i = 0; i < callRecentsAdList.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(callRecentsAdList.get(i)) + String.format("(%s)", AdProviderType.getName(callRecentsAdList.get(i))), ""));
                }
                break;
            case DRAW_LOTTERY_NATIVE_AD_LIST:
                List<Integer> drawAdList = AdConfig.getInstance().getNonIncentiveAdList().getDrawLotteryNativeAdList();
                if (drawAdList == null || drawAdList.size() == 0) {
                    return null;
                }
                for (int i = 0; i < drawAdList.size(); i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(drawAdList.get(i)) + String.format("(%s)", AdProviderType.getName(drawAdList.get(i))), ""));
                }
                break;
            case NATIVE_AD_RATIO_CONTROL:
                // Unlike the grey-scale case, placement and ratio are read directly from the
                // AdPlacementRatio fields, so no string parsing is involved.
                for (Integer key : AdConfig.getInstance().getNonIncentiveAdList().getRatioControl().getRatioMap().keySet()) {
                    TZLog.i(TAG, "key=" + key);
                    List<NativeAdRatioControl.AdPlacementRatio> adPlacementRatios = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl().getRatioMap().get(key);
                    list.add(getMap(TYPE_TITLE, key + String.format("(%s)", AdProviderType.getName(key)), 0));
                    for (int i = 0; i < adPlacementRatios.size(); i++) {
                        TZLog.i(TAG, "adplacement=" + adPlacementRatios.get(i).placement);
                        TZLog.i(TAG, "ratio=" + adPlacementRatios.get(i).ratio);
                        list.add(getMap(TYPE_CONTENT, "广告位:" + adPlacementRatios.get(i).placement + String.format("(%s)", BannerInfo.getGaActionPrefix(adPlacementRatios.get(i).placement)), "不进行诱导比例:" + adPlacementRatios.get(i).ratio));
                    }
                }
                break;
            case BLACK_AD_TYPES:
                // One row per black-listed type id, shown as the bare number without a provider
                // name.
                int blackAdTypes[] = AdConfig.getInstance().getBlackAdTypes();
                if (blackAdTypes == null || blackAdTypes.length == 0) {
                    return null;
                }
                for (int i = 0; i < blackAdTypes.length; i++) {
                    list.add(getMap(TYPE_CONTENT, String.valueOf(blackAdTypes[i]), ""));
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Delivered on the main thread because updateUI touches the adapter and ListView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdLoadFailedEvent(UpdateAdTestUtilEvent event) {
        updateUI();
    }

    /**
     * Requires an intent with extras carrying TITLE; getExtras() returning null would throw here.
     * mList must be filled before the adapter is built and the click listener reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "ConfigActivity onCreate!");
        mContext = this;

        setContentView(R.layout.activity_config);
        mTitle = (String) getIntent().getExtras().get(TITLE);
        TZLog.i(TAG, "Title = " + mTitle);

        // Paired with the unregister call in onDestroy; without it the event handler would never
        // fire, and without the unregister the bus would keep a reference to the finished
        // activity.
        EventBus.getDefault().register(this);

        LinearLayout mExitBtn = (LinearLayout) findViewById(R.id.config_activity_button_back);
        mListView = (ListView) findViewById(R.id.lv_config);

        // Back closes the screen with RESULT_OK and an empty result intent.
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        final TextView mTitleTextView = (TextView) findViewById(R.id.config_title);
        mTitleTextView.setText(mTitle);

        mList = getdata(mTitle);
        mConfigAdapter = new ConfigListAdapter(ConfigActivity.this.mContext, mList);
        mListView.setAdapter(mConfigAdapter);
        // Keys are tested in a fixed order, and each special key short-circuits the generic value
        // check further down, so moving a branch changes which rows drill into a child list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (TEST_MODE_SWITCH.equals(mList.get(position).get(KEY))) {
                    AdTestModeActivity.launchActivity(ConfigActivity.this);
                } else

                if (BLACK_AD_TYPES.equals(mList.get(position).get(KEY))) {
                    BlackTestActivity.launchActivity(ConfigActivity.this);
                } else

                if (TEST_VIDEO_INTERSTITIAL.equals(mList.get(position).get(KEY))) {
                    QATestChangeConfigurationsActivity.launch(ConfigActivity.this);
                } else

                if (TEST_ENTRY.equals(mList.get(position).get(KEY))) {
                    TestAdEntryActivity.startActivity(ConfigActivity.this);
                } else

                if (TEST_VPN_COUNTRY_SWITCH.equals(mList.get(position).get(KEY))) {
                    // Flips a static field, so the change is visible to every user of VPNChecker
                    // in this process; the list is rebuilt so the row text shows the new state.
                    if (VPNChecker.VPN_COUNTRY_TEST_SWITCHER) {
                        VPNChecker.VPN_COUNTRY_TEST_SWITCHER = false;
                    } else {
                        VPNChecker.VPN_COUNTRY_TEST_SWITCHER = true;
                    }
                    ToastUtil.showMessage(ConfigActivity.this, "" + VPNChecker.VPN_COUNTRY_TEST_SWITCHER);
                    ConfigActivity.refreshUI(ConfigActivity.this);
                } else

                if (TEST_VPN_ELRANIA_SWITCH.equals(mList.get(position).get(KEY))) {
                    // Mutates the shared AppCommonConfig object in place, so other readers of
                    // AppConfig see the toggled value immediately.
                    if (AppConfig.getInstance().getAppCommonConfig().elraniaDingVpnEnable) {
                        AppConfig.getInstance().getAppCommonConfig().elraniaDingVpnEnable = false;
                    } else {
                        AppConfig.getInstance().getAppCommonConfig().elraniaDingVpnEnable = true;
                    }
                    ToastUtil.showMessage(ConfigActivity.this, "" + AppConfig.getInstance().getAppCommonConfig().elraniaDingVpnEnable);
                    ConfigActivity.refreshUI(ConfigActivity.this);
                } else

                if (AD_LIST.equals(mList.get(position).get(KEY))) {
                    AdListMockActivity.startActivity(ConfigActivity.this);
                } else

                if (mList.get(position).get(VALUE) != null) {
                    if (mList.get(position).get(VALUE) instanceof List) {
                        if (((List) mList.get(position).get(VALUE)).size() == 0) {
                            Toast.makeText(getContext(ConfigActivity.this), "No Entry or non-existent or empty!", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Intent intent = new Intent(getContext(ConfigActivity.this), ConfigActivity.class);
                            intent.putExtra(TITLE, mList.get(position).get(KEY).toString());
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getContext(ConfigActivity.this), "No Entry or non-existent or empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Re-runs getdata for the same title and hands the result to the adapter. The result may be
     * null, and mList and the adapter always receive the same list.
     */
    private void updateUI() {
        mList = getdata(mTitle);
        mConfigAdapter.setItems(mList);
        mConfigAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the context stored in onCreate, which is the activity itself; it is null if called
     * before onCreate runs.
     */
    public static Context getContext(ConfigActivity activity) {
        return activity.mContext;
    }

    /**
     * Exposes the rows currently shown, which can be null for a section getdata left empty.
     */
    public static List getList(ConfigActivity activity) {
        return activity.mList;
    }

    /**
     * Static entry point used by the click handler to rebuild the list after a switch is toggled.
     */
    public static void refreshUI(ConfigActivity activity) {
        activity.updateUI();
    }
}
