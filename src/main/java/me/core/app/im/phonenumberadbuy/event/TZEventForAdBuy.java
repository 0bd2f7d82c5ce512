/*
 * Static helpers that report ad-buy, subscription and number-feature events to analytics. Nearly
 * every public method passes a fixed action name to one of four private senders. The one- and
 * two-argument sendEvent overloads report under the "adBuyEvent" category to both
 * EventTrackerManager and CommonTrackerKt.sendCommonDTEvent. sendEventAction and the
 * three-argument sendEvent report only to sendCommonDTEvent, with a category chosen by the caller
 * and an optional key/value map. The class keeps no mutable state, its fields are string
 * constants, and its methods can be called in any order.
 */
package me.core.app.im.phonenumberadbuy.event;

import analytics.EventTrackerManager;

import java.util.HashMap;
import java.util.Map;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;

public class TZEventForAdBuy {
    /**
     * Category used by the one- and two-argument sendEvent overloads and by every method that
     * calls them; sendEventAction and the three-argument overload take their category from the
     * caller instead.
     */
    public static final String CATEGORY_AD_BUY_EVENT = "adBuyEvent";

    public static final String adjustAdBuySuccess = "adjustAdBuySuccess";
    public static final String afAdBuySuccess = "afAdBuySuccess";

    public static final String rateAppByActiveCode = "rateAppByActiveCode";
    public static final String rateAppByQualityCall = "rateAppByQualityCall";
    /**
     * Template filled by String.format in rateAppSubmit, so the score becomes part of the action
     * name rather than a separate value; a score of 5 yields the action "rateAppSubmit[5]".
     */
    public static final String rateAppSubmit = "rateAppSubmit[%s]";
    public static final String showInputAreaCodePage = "showInputAreaCodePage";
    public static final String showAppUSPurchasePage = "showAppUSPurchasePage";
    public static final String showAppNotUSPurchasePage = "showAppNotUSPurchasePage";

    public static final String deviceRegisterSuccess = "deviceRegisterSuccess";
    /**
     * Filled the same way by deviceRegisterFail, so each distinct code becomes its own action; a
     * code of 404 yields "deviceRegisterFail[404]".
     */
    public static final String deviceRegisterFail = "deviceRegisterFail[%s]";
    public static final String deviceRegisterNoNetwork = "deviceRegisterNoNetwork";

    public static final String showWeeklyGuide = "showWeeklyGuide";

    public static final String ADBUY_US_REQUEST_TIMEOUT = "adbuy_us_request_timeout";
    public static final String ADBUY_US_AREACODE_EMPTY = "adbuy_us_areacode_empty";
    public static final String ADBUY_US_NUMBER_EMPTY = "adbuy_us_number_empty";

    // 提交评分
    public static void rateAppSubmit(int num) {
        // The int is boxed and rendered in decimal by %s, and the result goes out with no value
        // attached.
        sendEvent(String.format(rateAppSubmit, num));
    }

    // 输入area code
    public static void showInputAreaCodePage() {
        sendEvent(showInputAreaCodePage);
    }

    // 显示app U.S 购买界面
    public static void showAppUSPurchasePage() {
        sendEvent(showAppUSPurchasePage);
    }

    // 针对美国免费号码选号失败的打点，附带area code和用户id
    public static void eventForAdBuyChooseWithUSFailInfo(String event, String areaCode) {
        // Both checks must pass, or nothing is sent: the common config flag must be exactly 1, and
        // the user must still have a US free-number chance.
        if (AppConfig.getInstance().getAppCommonConfig().canReportEvent == 1 && AdBuyPhoneNumberManager.getInstance().hasUSFreeNumberChance()) {
            Map<String, String> values = new HashMap<>();
            values.put("areacode", areaCode);
            // The user id is read when the call is made, so it reflects whoever is logged in at
            // that moment.
            values.put("userid", AccountManager2.getInstance().getUserIdValue());
            // The caller's event string is used as the category, with an empty action, and area
            // code and user id travel only in the map; EventTrackerManager is not called on this
            // path.
            CommonTrackerKt.sendCommonDTEvent(event, "", "", 0L, values);
        }
    }

    // 显示app非US 购买界面
    public static void showAppNotUSPurchasePage() {
        sendEvent(showAppNotUSPurchasePage);
    }

    // 上报从应用启动到现在的耗时
    public static void adjustAdBuySuccess() {
        // The value is the elapsed milliseconds since the recorded app start, sent as a decimal
        // string; with a start of 1000000 and a current time of 1004500 the value is "4500".
        sendEvent(adjustAdBuySuccess, (System.currentTimeMillis() - DTApplication.getInstance().getAppStartTime()) + "");
    }

    public static void afAdBuySuccess() {
        // Same elapsed-time value as adjustAdBuySuccess, reported under its own action name.
        sendEvent(afAdBuySuccess, (System.currentTimeMillis() - DTApplication.getInstance().getAppStartTime()) + "");
    }

    // device 注册成功
    public static void deviceRegisterSuccess() {
        // Reports registration success with the same elapsed-since-start value, so it can be
        // compared with the two ad-buy timings above.
        sendEvent(deviceRegisterSuccess, (System.currentTimeMillis() - DTApplication.getInstance().getAppStartTime()) + "");
    }

    // device 注册失败
    public static void deviceRegisterFail(int code) {
        // The failure code goes into the action name through the template, not into the value
        // field.
        sendEvent(String.format(deviceRegisterFail, code));
    }

    // device 注册无网络
    public static void deviceRegisterNoNetwork() {
        sendEvent(deviceRegisterNoNetwork);
    }

    // 根据活动码加分
    public static void rateAppByActiveCode() {
        sendEvent(rateAppByActiveCode);
    }

    // 根据质量加分
    public static void rateAppByQualityCall() {
        sendEvent(rateAppByQualityCall);
    }

    // 显示周订阅
    public static void showWeeklyGuide() {
        sendEvent(showWeeklyGuide);
    }

    /**
     * Private action names used only by the multi-country methods further down.
     */
    private static final String showMultiCountryPagePage = "showMultiCountryPagePage";
    private static final String showMultiCountryNumberPage = "showMultiCountryNumberPage";
    private static final String clickSelectCountry = "clickSelectCountry";
    private static final String clickSelectNumber = "clickSelectNumber";
    private static final String showCountryListPage = "showCountryListPage";
    private static final String multiCountrystartPay = "multiCountrystartPay";
    private static final String multiCountryPayFinish = "multiCountryPayFinish";

    /**
     * Private action names for the Ad1 page methods; each one has a matching method that sends it
     * through sendEvent.
     */
    private static final String Ad1PageCloseTrialDialog = "Ad1PageCloseTrialDialog";
    private static final String Ad1PageShowTrialDialog = "Ad1PageShowTrialDialog";
    private static final String Ad1PagePayTrial = "Ad1PagePayTrial";
    private static final String Ad1PagePayTrialSuccess = "Ad1PagePayTrialSuccess";
    private static final String Ad1PagePayTrialCancel = "Ad1PagePayTrialCancel";
    private static final String Ad1PagePaySeason = "Ad1PagePaySeason";
    private static final String Ad1PagePaySeasonSuccess = "Ad1PagePaySeasonSuccess";
    private static final String Ad1PagePaySeasonCancel = "Ad1PagePaySeasonCancel";
    private static final String Ad1PageSkip = "Ad1PageSkip";
    private static final String Ad1PageBack = "Ad1PageBack";
    private static final String Ad1PageShow = "Ad1PageShow";


    /**
     * Single-argument sender: EventTrackerManager gets the action with no value, and the common
     * tracker gets an empty value, 0L and no map.
     */
    private static void sendEvent(String action) {
        EventTrackerManager.getInstance().trackEvent(CATEGORY_AD_BUY_EVENT, action);
        CommonTrackerKt.sendCommonDTEvent(CATEGORY_AD_BUY_EVENT, action, "", 0L, null);
    }

    // 显示多国号码页面
    public static void showMultiCountryPagePage() {
        sendEvent(showMultiCountryPagePage);
    }

    // 显示多国号码列表，附带位置
    public static void showMultiCountryNumberPage(int position) {
        // The position is converted to its decimal string and sent as the value, so position 3 is
        // reported as "3".
        sendEvent(showMultiCountryNumberPage, String.valueOf(position));
    }


    // 点击选择国家
    public static void clickSelectCountry(String countryName) {
        // The country name is passed through unchanged as the value to both trackers.
        sendEvent(clickSelectCountry, countryName);
    }

    // 点击选择号码
    public static void clickSelectNumber() {
        sendEvent(clickSelectNumber);
    }

    // 显示国家列表页面
    public static void showCountryListPage() {
        sendEvent(showCountryListPage);
    }

    // 多国号码页面，开始购买套餐
    public static void multiCountrystartPay(String productId) {
        // The product id is sent as the value, so a start and a finish can be matched by the same
        // id.
        sendEvent(multiCountrystartPay, productId);
    }

    // 多国号码页面，套餐充值完成
    public static void multiCountryPayFinish(String productId) {
        sendEvent(multiCountryPayFinish, productId);
    }


    private static final String showYearlyGuide = "showYearlyGuide";

    // 显示年订阅
    public static void showYearlyGuide() {
        sendEvent(showYearlyGuide);
    }

    public static void showNumberUseDialog() {
        // The action is written inline here rather than held in a constant, but it still goes
        // through the same single-argument sender.
        sendEvent("showNumberUseDialog");
    }


    /**
     * From here each constant sits beside the single method that sends it under the ad-buy
     * category.
     */
    private static final String clickMessageYearly = "clickMessageYearly";
    public static void clickMessageYearly() {
        sendEvent(clickMessageYearly);
    }

    private static final String clickSMSBlockYearly = "clickSMSBlockYearly";
    public static void clickSMSBlockYearly() {
        sendEvent(clickSMSBlockYearly);
    }

    private static final String payedMessageYearly = "payedMessageYearly";
    public static void payedMessageYearly() {
        sendEvent(payedMessageYearly);
    }

    private static final String payedSMSBlockYearly = "payedSMSBlockYearly";
    public static void payedSMSBlockYearly() {
        sendEvent(payedSMSBlockYearly);
    }

    private static final String showMessageYearlyDialog = "showMessageYearlyDialog";
    public static void showMessageYearlyDialog() {
        sendEvent(showMessageYearlyDialog);
    }

    private static final String showMessageYearlyItem = "showMessageYearlyItem";
    public static void showMessageYearlyItem() {
        sendEvent(showMessageYearlyItem);
    }

    private static final String clickMessageYearlyItem = "clickMessageYearlyItem";
    public static void clickMessageYearlyItem() {
        sendEvent(clickMessageYearlyItem);
    }

    private static final String payedMessageYearlyItem = "payedMessageYearlyItem";
    public static void payedMessageYearlyItem() {
        sendEvent(payedMessageYearlyItem);
    }

    private static final String showSMSBlockYearlyDialog = "showSMSBlockYearlyDialog";
    public static void showSMSBlockYearlyDialog() {
        sendEvent(showSMSBlockYearlyDialog);
    }


    private static final String clickSMSBlockGotoPurchase = "clickSMSBlockGotoPurchase";
    public static void clickSMSBlockGotoPurchase() {
        sendEvent(clickSMSBlockGotoPurchase);
    }


    /**
     * Category for the free-trial guide events below; they go through sendEventAction, so only the
     * common tracker records them and EventTrackerManager does not.
     */
    private static final String GuideSubDuringFT = "GuideSubDuringFT";

    // 正在使用免费号码, 通话时长用完
    public static void CallUsedOutGuideSub() {
        // Each situation below has two methods whose actions differ only by a "Pay" suffix, and
        // both methods share the GuideSubDuringFT category.
        sendEventAction(GuideSubDuringFT, "CallUsedOutGuideSub");
    }
    public static void CallUsedOutGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "CallUsedOutGuideSubPay");
    }
    // 正在使用免费号码, 短信条数用完
    public static void SMSUsedOutGuideSub() {
        sendEventAction(GuideSubDuringFT, "SMSUsedOutGuideSub");
    }
    public static void SMSUsedOutGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "SMSUsedOutGuideSubPay");
    }
    // 正在使用免费号码, 通话联系人达到每天上限
    public static void MultiCallContactGuideSub() {
        sendEventAction(GuideSubDuringFT, "MultiCallContactGuideSub");
    }
    public static void MultiCallContactGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "MultiCallContactGuideSubPay");
    }
    // 正在使用免费号码, 短信联系人达到每天上限
    public static void MultiSMSContactGuideSub() {
        sendEventAction(GuideSubDuringFT, "MultiSMSContactGuideSub");
    }
    public static void MultiSMSContactGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "MultiSMSContactGuideSubPay");
    }
    // 正在使用免费号码，与同一联系人多次通话
    public static void SingleCallContactGuideSub() {
        sendEventAction(GuideSubDuringFT, "SingleCallContactGuideSub");
    }
    public static void SingleCallContactGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "SingleCallContactGuideSubPay");
    }

    // 正在使用免费号码, 广播
    public static void BroadcastGuideSub() {
        sendEventAction(GuideSubDuringFT, "BroadcastGuideSub");
    }
    public static void BroadcastGuideSubPay() {
        sendEventAction(GuideSubDuringFT, "BroadcastGuideSubPay");
    }

    // 隐藏呼入短信
    public static void HideInboundSMS() {
        // The hidden inbound SMS events are reported under the same free-trial guide category, not
        // under their own.
        sendEventAction(GuideSubDuringFT, "HideInboundSMS");
    }
    // 点击隐藏的呼入短信
    public static void HideInboundSMSClick() {
        sendEventAction(GuideSubDuringFT, "HideInboundSMSClick");
    }

    // 隐藏呼入短信弹窗中付费
    public static void HideInboundSMSPopupPay() {
        sendEventAction(GuideSubDuringFT, "HideInboundSMSPopupPay");
    }

    /**
     * Ad 1.0 部分
     */
    public static void Ad1PageCloseTrialDialog() {
        // The Ad1 methods report under the ad-buy category to both trackers and carry no value.
        sendEvent(Ad1PageCloseTrialDialog);
    }

    public static void Ad1PageShowTrialDialog() {
        sendEvent(Ad1PageShowTrialDialog);
    }

    public static void Ad1PagePayTrial() {
        sendEvent(Ad1PagePayTrial);
    }

    public static void Ad1PagePayTrialSuccess() {
        sendEvent(Ad1PagePayTrialSuccess);
    }

    public static void Ad1PagePayTrialCancel() {
        sendEvent(Ad1PagePayTrialCancel);
    }

    public static void Ad1PagePaySeason() {
        sendEvent(Ad1PagePaySeason);
    }
    public static void Ad1PagePaySeasonSuccess() {
        sendEvent(Ad1PagePaySeasonSuccess);
    }
    public static void Ad1PagePaySeasonCancel() {
        sendEvent(Ad1PagePaySeasonCancel);
    }
    public static void Ad1PageSkip() {
        sendEvent(Ad1PageSkip);
    }

    public static void Ad1PageBack() {
        sendEvent(Ad1PageBack);
    }

    public static void Ad1PageShow() {
        sendEvent(Ad1PageShow);
    }

    private static final String clickFreeTrialCancelPush = "clickFreeTrialCancelPush";
    private static final String showFreeTrialCancelPush = "showFreeTrialCancelPush";

    public static void clickFreeTrialCancelPush() {
        sendEvent(clickFreeTrialCancelPush);    // push上的 Free trial Cancel事件
    }

    public static void showFreeTrialCancelPush() {
        sendEvent(showFreeTrialCancelPush);     // push上的 Free trial 事件
    }


    // Access code block 的打点
    public static void showSMSBlockAccessCodeView() {
        // A null map is passed on as it is; the category "HideCodeMsg" is sent straight to the
        // common tracker and bypasses EventTrackerManager.
        sendEvent("HideCodeMsg", "ShowLockItNow", null);
    }

    public static void clickSMSBlockAccessCodeAndVisitPlanPage() {
        // A new map is built on each call, and the three click methods send the same
        // "ClickLockItNow" action that differs only by the "Interact" entry.
        Map<String, String> values = new HashMap<>();
        values.put("Interact", "VisitPlanPage");
        sendEvent("HideCodeMsg", "ClickLockItNow", values);
    }

    public static void clickSMSBlockAccessCodeAndShowUpgradePopup() {
        // The same action as the visit-plan click; only the "Interact" value tells the two
        // outcomes apart.
        Map<String, String> values = new HashMap<>();
        values.put("Interact", "ShowUpgradePopup");
        sendEvent("HideCodeMsg", "ClickLockItNow", values);
    }

    public static void clickSMSBlockAccessCodeAndShowOtherPopup() {
        // Third outcome of the same click, again told apart only by the "Interact" value.
        Map<String, String> values = new HashMap<>();
        values.put("Interact", "ShowOtherPopup");
        sendEvent("HideCodeMsg", "ClickLockItNow", values);
    }

    // 显示升级弹窗
    public static void showUpgradeDialog() {
        // Same "HideCodeMsg" category as the access-code events, with no extra map data.
        sendEvent("HideCodeMsg", "ShowUpgradePopup", null);
    }

    // 弹窗，点击选择套餐
    public static void clickUpgradeProduct(String productId) {
        // The product id travels in the map under "productId", because this path always sends an
        // empty value.
        Map<String, String> values = new HashMap<>();
        values.put("productId", productId);
        sendEvent("HideCodeMsg", "UpgradePopupChoosePlan", values);
    }

    // 弹窗，升级成功
    public static void upgradeProductSuccess(String productId) {
        // Same map shape as clickUpgradeProduct, so a plan choice and its payment success can be
        // paired by product id.
        Map<String, String> values = new HashMap<>();
        values.put("productId", productId);
        sendEvent("HideCodeMsg", "UpgradePopupPaySuccess", values);
    }


    // 点击显示自封状态的入口
    public static void clickBurnEntrance() {
        // The burn-number events use their own category and go only to the common tracker, with no
        // map.
        sendEventAction("BurnPhoneNumber", "ClickBurnEntrance");
    }

    // 显示自封页面
    public static void visitBurnPage() {
        sendEventAction("BurnPhoneNumber", "VisitBurnPage");
    }

    // 点击获取新的号码
    public static void getNewBurner() {
        sendEventAction("BurnPhoneNumber", "GetNewBurner");
    }

    // 完成新号码的获取流程 number： 获取的新号码
    public static void finishBurn(String number) {
        Map<String, String> values = new HashMap<>();
        // The new number is sent in the map under "phoneNumber" through the three-argument
        // overload, again with an empty value.
        values.put("phoneNumber", number);
        sendEvent("BurnPhoneNumber", "FinishBurn", values);
    }

    /**
     * Sends a caller-chosen category and action to the common tracker only, with an empty value,
     * 0L and no map.
     */
    private static void sendEventAction(String category, String action) {
        CommonTrackerKt.sendCommonDTEvent(category, action, "", 0L, null);
    }

    /**
     * The same value string is given to trackEventWithValue and used as the common tracker's
     * value, so both destinations receive matching data.
     */
    private static void sendEvent(String action, String value) {
        EventTrackerManager.getInstance().trackEventWithValue(CATEGORY_AD_BUY_EVENT, action, value);
        CommonTrackerKt.sendCommonDTEvent(CATEGORY_AD_BUY_EVENT, action, value, 0L, null);
    }

    /**
     * Any detail on this path travels only in the map, because the value is always an empty
     * string; the map may be null, as showUpgradeDialog passes.
     */
    private static void sendEvent(String category, String action, Map<String, String> values) {
        CommonTrackerKt.sendCommonDTEvent(category, action, "", 0L, values);
    }
}
