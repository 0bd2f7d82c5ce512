/*
 * Reports ad-buy analytics through two sinks at once: `EventTrackerManager` and
 * `CommonTrackerKt.sendCommonDTEvent`, each receiving the same parameter map. The first group of
 * methods sends standard conversion events (registration, checkout, purchase, content view). Each
 * of these returns early unless `AdBuyPhoneNumberSPUtil.isAdBuyUser()` is true, and each fixes the
 * currency to "USD". The second group covers the ad-user guide funnel and has no such check. These
 * methods build maps whose numbers are turned into strings with `String.valueOf`, then route them
 * through the private `sendDTAdUserGuideEvent`. That method prefixes the event name with
 * `EventsConstants.CATEGORY_AD_USER`. One shared instance comes from a lazily loaded holder class.
 */
package me.core.app.im.phonenumberadbuy.event;

import analytics.EventTrackerManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;

/**
 * 投放计划-facebook-事件上报
 */
public class FBEventForAdBuy {

    /**
     * The holder class loads on first use, so the JVM builds the instance lazily and only once,
     * even across threads.
     */
    public static FBEventForAdBuy getInstance() {
        return FBEventForAdBuyHolder.INSTANCE;
    }

    public static final class FBEventForAdBuyHolder {
        public static final FBEventForAdBuy INSTANCE = new FBEventForAdBuy();

        private FBEventForAdBuyHolder() {
        }
    }

    // 投放用户进入APP时的注册事件
    public void sendRegisterSuccessfulEvent() {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        // The registration method is always "device". The same map object is handed to both
        // trackers.
        Map<String, Object> params = new HashMap<>();
        params.put("fb_registration_method", "device");
        EventTrackerManager.getInstance().logEvent("fb_mobile_complete_registration", params);
        // The common tracker gets the same event name and map, with empty strings and `0L` for its
        // other arguments.
        CommonTrackerKt.sendCommonDTEvent("fb_mobile_complete_registration", "", "", 0L, params);
    }

    // 购买/发起购买事件
    public void sendBuyOrderEvent(EventProductType productType, EventPaymentType paymentType,
                                  double realPrice, String orderNo) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        // Unlike the success event, the price is not rounded here and is passed to both trackers
        // exactly as received.
        Map<String, Object> params = new HashMap<>();
        params.put("fb_content_type", productType.getType());
        params.put("fb_content_id", orderNo);
        params.put("fb_currency", "USD");
        params.put("fb_description", paymentType.getType());
        EventTrackerManager.getInstance().logValueEvent("fb_mobile_initiated_checkout", realPrice, params);
        // String concatenation turns the double into the value argument, so 4.99 becomes "4.99".
        CommonTrackerKt.sendCommonDTEvent("fb_mobile_initiated_checkout", "", realPrice + "", 0L, params);
    }

    // 购买成功事件
    public void sendBuySuccessEvent(EventProductType productType, EventPaymentType paymentType,
                                    double realPrice, String orderNo) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        // `BigDecimal` rounds the exact binary value half-up to two places, so 4.999 is reported
        // as 5.0.
        double truePrice = new BigDecimal(realPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Map<String, Object> params = new HashMap<>();
        // `CREDITS` goes to `logPurchase`, `TRIAL` to "StartTrial", and every other type,
        // including a null one, to "Subscribe". `paymentType` is read only in the credits branch.
        if (productType == EventProductType.CREDITS) {
            // The logged amount is 70% of the rounded price and is not rounded again. For example,
            // 9.99 gives about 6.993, and the string sent to the common tracker may show extra
            // floating-point digits.
            double amount = truePrice * 0.7d;
            params.put("fb_content_type", productType.getType());
            params.put("fb_content_id", orderNo);
            params.put("fb_currency", "USD");
            params.put("fb_description", paymentType.getType());
            // This key keeps the full rounded price as a string, while the value logged is the 70%
            // amount.
            params.put("fb_purchase_value", String.valueOf(truePrice));
            EventTrackerManager.getInstance().logPurchase(amount, params);
            CommonTrackerKt.sendCommonDTEvent("Purchase", "", amount + "", 0L, params);
        } else if (productType == EventProductType.TRIAL) {
            // Trial orders carry the order number under "fb_order_id" rather than "fb_content_id",
            // and have no content type or description.
            params.put("fb_order_id", orderNo);
            params.put("fb_currency", "USD");
            EventTrackerManager.getInstance().logValueEvent("StartTrial", truePrice, params);
            CommonTrackerKt.sendCommonDTEvent("StartTrial", "", truePrice + "", 0L, params);
        } else {
            params.put("fb_content_id", orderNo);
            params.put("fb_currency", "USD");
            EventTrackerManager.getInstance().logValueEvent("Subscribe", truePrice, params);
            CommonTrackerKt.sendCommonDTEvent("Subscribe", "", truePrice + "", 0L, params);
        }
    }

    // 展示商品时发送的购买事件
    public void sendBuyViewEvent(EventProductType productType, String productId) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("fb_content_type", productType.getType());
        // Here the content id is the product id, not an order number as in the checkout and
        // purchase events.
        params.put("fb_content_id", productId);
        params.put("fb_currency", "USD");
        EventTrackerManager.getInstance().logEvent("fb_mobile_content_view", params);
        CommonTrackerKt.sendCommonDTEvent("fb_mobile_content_view", "", "", 0L, params);
    }

    /** 用户广告购买类事件 ------------------------------------------------------------- **/

    /**
     * 点击跳过弹窗功能按钮事件
     * @param funcType: `EventsConstants.FB_PARAM_FUNC_TYPE_CONTINUE`
     *                  `EventsConstants.FB_PARAM_FUNC_TYPE_NO_THANKS`
     *                  `EventsConstants.FB_PARAM_FUNC_TYPE_MORE_NUMBERS`
     */
    public void sendClickSkipAlertEvent(String funcType) {
        // The guide-funnel methods from here down do not check `isAdBuyUser`, so they report for
        // every user.
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_FUNC_TYPE, funcType);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_SKIP_ALERT, params);
    }

    /**
     * 点击购买页面返回按钮事件
     */
    public void sendClickBackInPayPageEvent(int backType) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_BACK_TYPE, String.valueOf(backType));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_BACK_IN_PAY_PAGE, params);
    }

    /**
     * 展示购买手机号界面事件
     */
    public void sendShowBuyPhoneNumberEvent(int isBuyPackage, int isFromGuide, String mainPackageType,
                                            Map<String, Object> params) {
        // The fixed keys go in first, and `putAll` then lets any same-named keys in the caller's
        // map overwrite them. Since `HashMap.putAll` dereferences its argument, a null `params`
        // throws `NullPointerException`.
        Map<String, Object> mParams = new HashMap<>();
        mParams.put(EventsConstants.FB_PARAM_IS_BUY_PACKAGE, String.valueOf(isBuyPackage));
        mParams.put(EventsConstants.FB_PARAM_IS_FROM_GUIDE, String.valueOf(isFromGuide));
        // `HashMap` accepts a null `mainPackageType`, and it is stored as a null value.
        mParams.put(EventsConstants.FB_PARAM_MAIN_PACKAGE_TYPE, mainPackageType);
        mParams.putAll(params);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_BUY_PHONE_NUMBER, mParams);
    }

    /**
     * 点击手机号列表返回按钮事件
     */
    public void sendClickBackInPhoneListPageEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_BACK_IN_PHONE_LIST_PAGE);
    }

    public void sendClickChangeAreaCodeEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_CHANGE_AREA_CODE);
    }

    /**
     * 点击选择手机号的item事件
     */
    public void sendClickSelectPhoneNumberEvent(int isPopular) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_GOOD_NUMBER_LEVEL, String.valueOf(isPopular));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_SELECT_PHONE_NUMBER, params);
    }

    public void sendClickSelectPhoneNumberEvent() {
        // Overload that reports good-number level "0".
        sendClickSelectPhoneNumberEvent(0);
    }

    /**
     * 上报手机号列表信息
     */
    public void sendPhoneNumberListInfoEvent(int count, String areaCode,
                                             String countryName, int goodNumberSize) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_COUNT, String.valueOf(count));
        params.put(EventsConstants.FB_PARAM_AREA_CODE, areaCode);
        params.put(EventsConstants.FB_PARAM_COUNTRY_NAME, countryName);
        params.put(EventsConstants.FB_PARAM_GOOD_NUMBER_SIZE, String.valueOf(goodNumberSize));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_PHONE_NUMBER_LIST_INFO, params);
    }

    public void sendPhoneNumberListInfoEvent(int count, String areaCode, String countryName) {
        // Overload that reports good-number size "0".
        sendPhoneNumberListInfoEvent(count, areaCode, countryName, 0);
    }

    public void sendShowGuideForKillAppEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_GUIDE_FOR_KILL_APP);
    }

    /**
     * 开始请求手机号列表的时候上报
     * @param countryCode:国家码
     */
    public void sendStartRequestPhoneListEvent(String countryCode) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_COUNTRY_CODE, countryCode);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_START_REQUEST_PHONE_LIST, params);
    }

    /**
     * 落地页展示事件
     */
    public void sendShowLaunchGuideEvent(int guidePage) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_GUIDE_PAGE, String.valueOf(guidePage));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_LAUNCH_GUIDE, params);
    }

    /**
     * 展示跳过弹窗事件
     */
    public void sendShowSkipAlertEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_SKIP_ALERT);
    }

    /**
     * 点击落地页开始按钮事件
     */
    public void sendClickLaunchGuideStartEvent() {
        Map<String, Object> params = new HashMap<>();
        // The ad-buy flag is read at call time and sent as "1" or "0".
        params.put(EventsConstants.FB_PARAM_IS_AD_BUY_USER, String.valueOf(AdBuyPhoneNumberSPUtil.isAdBuyUser() ? 1 : 0));
        // The campaign is whatever `CampaignConfigMgr` holds when this is called.
        params.put(EventsConstants.FB_PARAM_CAMPAIGN, CampaignConfigMgr.getInstance().getCampaign());
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_CLICK_LAUNCH_GUIDE_START, params);
    }

    /**
     * 展示手机号选择界面时上报
     * @param countryCode:国家码
     */
    public void sendShowSelectPhonePageEvent(String countryCode) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_COUNTRY_CODE, countryCode);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_SELECT_PHONE_PAGE, params);
    }

    /**
     * 广告引导页点击领取手机号按钮事件
     */
    public void sendAdGuidePageClickGet() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AD_GUIDE_PAGE_CLICK_GET_BTN);
    }

    /**
     * 选择国家页展示事件
     */
    public void sendShowSelectCountryPageEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_SELECT_COUNTRY_PAGE);
    }

    /**
     * 广告用户来源事件
     */
    public void sendAdUserSourceEvent(int sourceType, String campaign) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_SOURCE_TYPE, String.valueOf(sourceType));
        params.put(EventsConstants.FB_PARAM_CAMPAIGN, campaign);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AD_USER_SOURCE, params);
    }

    /**
     * 广告用户不支持GP时上报
     */
    public void sendAdUserNotSupportGPEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AD_USER_NOT_SUPPORT_GP);
    }

    /**
     * 广告用户未登录时上报
     */
    public void sendAdGuidePageNotLoginEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AD_GUIDE_PAGE_NOT_LOGIN);
    }

    /**
     * 区号页点击返回时统计
     */
    public void sendAeraCodeClickBackEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AREA_CODE_CLICK_BACK);
    }

    /**
     * 推荐区号事件
     */
    public void sendByRecomAreaCodeEvent(int isFromGuide) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_IS_FROM_GUIDE, String.valueOf(isFromGuide));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AREA_CODE_BY_RECOM, params);
    }

    /**
     * 手动输入区号事件
     */
    public void sendByInputAreaCodeEvent(int isFromGuide) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_IS_FROM_GUIDE, String.valueOf(isFromGuide));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_AREA_CODE_BY_INPUT, params);
    }

    /**
     * 展示广告引导页事件
     */
    public void sendShowAdUserGuideEvent(int guideStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_GUIDE_STATUS, String.valueOf(guideStatus));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_AD_USER_GUIDE, params);
    }
    /**
     * 展示领取手机号结果事件
     */
    public void sendShowAdUserGetFreeNumberResultEvent(int result) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsConstants.FB_PARAM_RESULT, String.valueOf(result));
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_SHOW_AD_USER_GET_FREE_NUMBER_RESULT, params);
    }

    /**
     * 请求广告策略配置成功
     */
    public void sendRequestConfigSuccessEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_REQUEST_CONFIG_SUCCESS);
    }

    /**
     * 请求广告策略配置失败
     */
    public void sendRequestConfigFailedEvent() {
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_REQUEST_CONFIG_FAILED);
    }

    /**
     * 上报商品价格信息
     * @param productId:商品ID
     * @param productPrice:商品价格
     * @param productSplitPrice:商品拆分成价格
     */
    public void sendProductPriceEvent(String productId,String productPrice,String productSplitPrice){
        Map<String, Object> params = new HashMap<>();
        // These keys are literals and differ from the `FB_SUBSCRIBE_*` constants in
        // `EventsConstants`.
        params.put("subscribe_product_id", productId);
        params.put("subscribe_product_price", productPrice);
        params.put("subscribe_product_split_price", productSplitPrice);
        sendDTAdUserGuideEvent(EventsConstants.FB_EVENT_PRODUCT_PRICE_NEW, params);
    }

    private void sendDTAdUserGuideEvent(String eventName) {
        // Parameterless events pass a null map straight through to both trackers.
        sendDTAdUserGuideEvent(eventName, null);
    }

    private void sendDTAdUserGuideEvent(String eventName, Map<String, Object> params) {
        // The category and the event name are joined with no separator, for example
        // "adUserCategoryShowSkipAlert".
        EventTrackerManager.getInstance().logAdEvent(EventsConstants.CATEGORY_AD_USER + eventName, params);
        // The common tracker gets the category and the bare event name as separate arguments,
        // instead of the joined name used above.
        CommonTrackerKt.sendCommonDTEvent(EventsConstants.CATEGORY_AD_USER, eventName, "", 0L, params);
    }
}
