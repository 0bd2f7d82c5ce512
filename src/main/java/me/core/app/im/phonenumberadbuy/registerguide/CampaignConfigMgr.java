/*
 * Holds the campaign configuration fetched from a config gateway and answers pricing, trial and
 * display questions from it, falling back to fixed defaults while no configuration is loaded.
 * requestCampaignConfig sends an asynchronous GET whose result arrives back in onRequestSuccessful
 * on this same singleton, which stores the raw JSON through AdBuyPhoneNumberSPUtil and parses it
 * into mConfig. The getters read the shared mConfig, so they return defaults until a successful
 * response with Result 1 has been handled. Separately, getCampaign derives the install campaign
 * from saved FB or Adjust report content, and getAdCampaignParams splits it into validated
 * segments.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import apptype.UrlConstants;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import me.syvovik.im.core.edgehttp.RequestMethod;

import org.json.JSONObject;

public class CampaignConfigMgr extends DtRequestCallBack<Object> {

    private static final String TAG = "CampaignConfigMgr";

    public static final String NUM_CAMPAIGN_ad1 = "ad1";

    public static final String NUM_CAMPAIGN_ad2 = "ad2";

    private static final String CONFIG_URL_DN1 = "http://config-gateway.example:9230";

    private static final String CONFIG_URL_PN1 = "http://config-cdn.example";

    private static final String REQUEST_GET_CONFIG_LISTEX = "/gwebsvr/GetConfigPropertyListEx";

    private static final String NUMBER_KEY = "VersionCode.number2.GuidePageConfig";

    private static final String DEVICE_ID = "DEVICE_ID_PLACEHOLDER";

    private static final String USERID_DN1 = "USER_ID_DN1_PLACEHOLDER";

    private static final String USERID_PN1 = "USER_ID_PN1_PLACEHOLDER";

    /**
     * Name of the config property both sent as the request key and read back from the response, so
     * the two must stay the same.
     */
    private String mKey = NUMBER_KEY;

    /**
     * Null until a response with Result 1 has been parsed; failed or rejected responses leave the
     * previous value in place.
     */
    private CampaignConfig mConfig;

    private CampaignConfigMgr() {
    }

    /**
     * Lazy holder idiom: the JVM creates INSTANCE on first access to Holder, giving a single
     * shared instance that also serves as the request callback.
     */
    public static class Holder {
        public static final CampaignConfigMgr INSTANCE = new CampaignConfigMgr();

        private Holder() {
        }
    }

    public static CampaignConfigMgr getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onRequestSuccessful(Object response) {
        TZLog.i(TAG, "response = " + response);
        TZLog.i(TAG, "type = " + response.getClass().getName());
        FBEventForAdBuy.getInstance().sendRequestConfigSuccessEvent();
        if (response instanceof LinkedTreeMap) {
            try {
                Gson gson = new Gson();
                JsonObject object2 = gson.toJsonTree(response).getAsJsonObject();
                // Result comes back as a number, possibly a double like 1.0 after Gson map
                // parsing, so it is compared as a float.
                if (object2.get("Result").getAsFloat() == 1.0) {
                    // If the response lacks the mKey property, get returns null and the resulting
                    // exception is caught below, leaving mConfig unchanged.
                    String content = object2.get(mKey).getAsString();
                    AdBuyPhoneNumberSPUtil.setConfig(content);
                    mConfig = gson.fromJson(content, CampaignConfig.class);
                }
            } catch (Exception err) {
                TZLog.e(TAG, "err1 : " + err.getMessage());
            }
        } else if (response instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                if (jsonObject.optInt("Result", -1) == 1) {
                    // A missing key yields an empty string, which is still saved; Gson parses an
                    // empty string to null, so mConfig becomes null and the getters fall back to
                    // defaults.
                    String content = jsonObject.optString(mKey, "");
                    AdBuyPhoneNumberSPUtil.setConfig(content);
                    mConfig = new Gson().fromJson(content, CampaignConfig.class);
                }
            } catch (Exception err) {
                TZLog.e(TAG, "err2 : " + err.getMessage());
            }
        }
    }

    @Override
    public void onRequestFailed(DtRequestFailedReason failedReason) {
        // Only a failure event is sent here; mConfig keeps whatever was loaded before.
        super.onRequestFailed(failedReason);
        FBEventForAdBuy.getInstance().sendRequestConfigFailedEvent();
    }

    /**
     * The environment flag picks both the userId and the server, so the two always belong to the
     * same environment. The call returns at once and the result is delivered to
     * onRequestSuccessful or onRequestFailed.
     */
    public void requestCampaignConfig() {
        DtRequestParams params = new DtRequestParams();
        params.add("deviceId", DEVICE_ID);
        String userId = TpClient.getInstance().isInDN1Environment() ? USERID_DN1 : USERID_PN1;
        params.add("userId", userId);
        params.add("key", mKey);

        new DtHttpUtil.Builder()
                .server(UrlConstants.local(TpClient.getInstance().isInDN1Environment() ? CONFIG_URL_DN1 : CONFIG_URL_PN1))
                .path(REQUEST_GET_CONFIG_LISTEX)
                .requestParams(params)
                .requestMethod(RequestMethod.Get)
                .callBack(this)
                .build()
                .executeAsync();
    }

    public CampaignConfig getConfig() {
        return mConfig;
    }

    //获取年付打折百分比
    public int getYearProductDiscountForUS() {
        // The whole chain sits in try so that a null mConfig, AdBuyConfig or US user section all
        // fall back to the default.
        try {
            return mConfig.getAdBuyConfig().getUserForUS().getYearProductDiscount();
        } catch (Exception e) {
            //默认是33
            return 33;
        }
    }

    //获取周付打折百分比
    public int getWeekPackageDiscountForUS() {
        try {
            return mConfig.getAdBuyConfig().getUserForUS().getWeekPackageDiscount();
        } catch (Exception e) {
            //默认是20
            return 20;
        }
    }

    //非美国用户是否显示季度产品
    public boolean showSeasonProductForNotUS() {
        try {
            // Only the value 1 enables the season product; any other value or a missing section
            // gives false.
            if (1 == mConfig.getAdBuyConfig().getUserForNotUS().getShowSeasonProduct()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //美国用户是否显示周付
    public int showWeekPackageForUSUserType() {
        try {
            return mConfig.getAdBuyConfig().getUserForUS().getShowWeekPackage();
        } catch (Exception e) {
            //默认不显示
            return 0;
        }
    }

    //美国年付关联号码一年不变
    public boolean isFreeNumberLockForOneYear() {
        try {
            if (1 == mConfig.getAdBuyConfig().getUserForUS().getFreeNumberLockForOneYear()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Defaults to 1 when no config is loaded, unlike most other getters here, which default to an
     * off or zero value.
     */
    public int getDisablePurchase200Credits() {
        if (mConfig == null) {
            return 1;
        }
        return mConfig.getDisablePurchase200Credits();
    }

    public int getPendingTime() {
        if (mConfig != null) {
            return mConfig.getPendingTime();
        }
        return 5;
    }

    //是否开启FreeTrial 测试模式
    public boolean isFreeTrialTestMode() {
        return mConfig != null && mConfig.isFreeTrialTestMode();
    }

    /**
     * FB campaign takes priority; the Adjust campaign is used only when the FB one is empty.
     * Returns an empty string when neither has a value, including when Adjust yields null.
     */
    public String getCampaign() {
        String campaign = "";
        String fbCampaign = getFBCampaign();
        TZLog.i(TAG, "ADBuy, getCampaign FBCampaign=" + fbCampaign);
        if (TextUtils.isEmpty(fbCampaign)) {
            String adjustCampaign = getAdjustCampaign();
            TZLog.i(TAG, "ADBuy, getCampaign AdjustCampaign=" + adjustCampaign);
            if (!TextUtils.isEmpty(adjustCampaign)) {
                campaign = adjustCampaign;
            }
        } else {
            campaign = fbCampaign;
        }
        return campaign;
    }

    //从FB上报内容中取出campaign参数的值
    private String getFBCampaign() {
        String campaign = "";
        String fbReportContent = AdBuyPhoneNumberSPUtil.getFBReportContent();
        if (!TextUtils.isEmpty(fbReportContent) && !fbReportContent.equals("idfa=info_not_ad_user")) {
            int start = fbReportContent.indexOf("campaign=");
            if (start != -1) {
                String content = fbReportContent.substring(start + 9);
                int end = content.indexOf("&");
                campaign = end == -1 ? content : content.substring(0, end);
            }
        }
        return campaign;
    }

    /**
     * Parses the saved Adjust attribution JSON; a parse error is printed and yields an empty
     * string, while a null campaign field is passed through as null.
     */
    private String getAdjustCampaign() {
        String campaign = "";
        String adjustReportContent = AdBuyPhoneNumberSPUtil.getAdjustReportContent();
        if (!TextUtils.isEmpty(adjustReportContent) && !adjustReportContent.equals("idfa=info_not_ad_user")) {
            try {
                AdjustAttribution attr = (AdjustAttribution) GsonHelper.fromJson2(adjustReportContent, AdjustAttribution.class);
                if (attr != null) {
                    campaign = attr.campaign;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return campaign;
    }

    public String[] getAdCampaignParams() {
        String campaign = getCampaign();
        return getAdCampaignParams(campaign);
    }

    //campaign以"_"分隔，第一段为应用类型，第二段为系统类型
    private String[] getAdCampaignParams(String campaign) {
        String[] result = null;
        if (!TextUtils.isEmpty(campaign)) {
            String[] params = campaign.split("_");
            if (params.length == 6 || params.length == 7) {
                String appType = params[0];
                String osType = params[1];
                if (MatchUtils.isAppTypeMatched(appType) && MatchUtils.isOsTypeMatched(osType)) {
                    result = params;
                }
            }
        }
        return result;
    }

    /**
     * The PM value is the seventh segment, so 6-segment or invalid campaigns give an empty string;
     * "a_b_c_d_e_f_g" gives "g".
     */
    public String getAdCampaignParamPM() {
        String[] params = getAdCampaignParams();
        if (params == null) {
            return "";
        }
        if (params.length != 7) {
            return "";
        }
        return params[6];
    }

    /**
     * Same as the no-argument form but validates the given campaign instead of the saved one.
     */
    public String getAdCampaignParamPM(String campaign) {
        String[] params = getAdCampaignParams(campaign);
        if (params == null) {
            return "";
        }
        if (params.length != 7) {
            return "";
        }
        return params[6];
    }

    //获取年付订阅优惠 折扣
    public int getPackageProductDiscount() {
        if (mConfig == null) {
            return 33;
        }
        return mConfig.getPackageProductDiscount();
    }

    //获取年订阅FreeTrial 时间
    public int getAnnualProductFreeTrialDays() {
        if (mConfig == null) {
            return 7;
        }
        return mConfig.getAnnualProductFreeTrialDays();
    }

    //获取Free Trial: text, UI 请使用
    public String getFreeTrialText() {
        if (mConfig == null) {
            return "";
        }
        return mConfig.getFreeTrialText();
    }

    //Free Trial description:  text, UI 请使用
    public String getFreeTrialDesc() {
        if (mConfig == null) {
            return "";
        }
        return mConfig.getFreeTrialDesc();
    }

    public int getPackageRecommendTypeForAdUser() {
        if (mConfig == null) {
            return 3;
        }
        return mConfig.getPackageRecommendTypeForAdUser();
    }

    public int getPackageRecommendTypeForNormalUser() {
        if (mConfig == null) {
            return 3;
        }
        return mConfig.getPackageRecommendTypeForNormalUser();
    }

    /**
     * True only when ad buy is not finished, some campaign exists and the user is not a
     * package-purchase US user.
     */
    public boolean isNotUSUserWithAdBuyNotFinished() {
        boolean isAdBuyDone = AdBuyPhoneNumberSPUtil.isAdBuyFinished();
        boolean isUSUser = AdBuyPhoneNumberManager.getInstance().isPackagePurchaseUSUser();
        String campaign = CampaignConfigMgr.getInstance().getCampaign();
        return !isAdBuyDone && !TextUtils.isEmpty(campaign) && !isUSUser;
    }
}
