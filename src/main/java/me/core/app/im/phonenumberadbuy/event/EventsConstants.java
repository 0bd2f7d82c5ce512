/*
 * Holds the string keys and event names shared by the ad-buy trackers in this package. The public
 * constants are for callers outside the package, and the package-private ones only for classes
 * here such as `FBEventForAdBuy`. The values are sent to the analytics back ends exactly as
 * written. Changing any value therefore changes the name under which data is reported, while
 * renaming a constant does not.
 */
package me.core.app.im.phonenumberadbuy.event;

public class EventsConstants {

    /**
     * In `FBEventForAdBuy` this is prepended to each guide event name for `logAdEvent`, for
     * example "adUserCategory" + "ShowSkipAlert" gives "adUserCategoryShowSkipAlert". It is also
     * passed on its own as the first argument of the common tracker call.
     */
    public static final String CATEGORY_AD_USER = "adUserCategory";

    /**
     * These are package-private, so only classes in this package can reference them.
     */
    static final String EVENT_PAY = "pay";
    static final String EVENT_PAYMENT_DIALOG_ITEM_CLICK = "payment_dialog_item_click";
    static final String EVENT_PAYMENT_DIALOG_CLICK = "payment_dialog_click";
    static final String EVENT_PAYMENT_DIALOG_CANCEL = "payment_dialog_cancel";
    static final String EVENT_CREATE_ORDER = "create_order";
    static final String EVENT_DELIVER_SUCCESS = "deliver_success";
    static final String EVENT_DELIVER_FAILED = "deliver_failed";

    static final String PARAM_PRODUCT_ID = "productId";
    static final String PARAM_PAY_TYPE = "payType";
    static final String PARAM_BUSINESS_TYPE = "businessType";
    static final String PARAM_RESPONSE_CODE = "responseCode";
    static final String PARAM_REASON = "reason";
    static final String PARAM_ORDER_STATUS = "orderStatus";
    static final String ENABLE_FREE_TRIAL = "enableFreeTrial";

    /** 广告购买、广告流程 **/
    public static final String FB_PARAM_CAMPAIGN = "campaign";
    static final String FB_PARAM_AREA_CODE = "areaCode";
    /**
     * Key under which `sendClickBackInPayPageEvent` reports its int back type, converted to a
     * string.
     */
    static final String FB_PARAM_BACK_TYPE = "type";
    static final String FB_PARAM_COUNTRY_CODE = "countryCode";
    static final String FB_PARAM_COUNTRY_NAME = "countryName";
    /**
     * The key is sent exactly as spelled here, so reports already collected under it depend on
     * this exact string.
     */
    public static final String FB_PARAM_SOURCE_TYPE = "souretype";
    /**
     * Carries the `isPopular` int from `sendClickSelectPhoneNumberEvent`. The no-argument overload
     * sends "0".
     */
    static final String FB_PARAM_GOOD_NUMBER_LEVEL = "goodNumberLevel";
    /**
     * Key for the good-number count in the phone list event. The three-argument overload reports
     * "0".
     */
    static final String FB_PARAM_GOOD_NUMBER_SIZE = "goodNumberSize";
    static final String FB_PARAM_COUNT = "count";
    /**
     * Public, like the other guide keys here, so code outside the package can build its own
     * parameter maps with the same names.
     */
    public static final String FB_PARAM_GUIDE_STATUS = "guideStatus";
    static final String FB_PARAM_RESULT = "result";
    public static final String FB_PARAM_GUIDE_PAGE = "guidePage";
    static final String FB_PARAM_FUNC_TYPE = "funcType";
    static final String FB_PARAM_IS_BUY_PACKAGE = "isBuyPackage";
    static final String FB_PARAM_IS_FROM_GUIDE = "isFromGuide";
    /**
     * Unlike its neighbours, the value starts with a capital letter. Report queries must use it
     * exactly as written.
     */
    static final String FB_PARAM_MAIN_PACKAGE_TYPE = "MainPackageType";

    /**
     * Event names listed from here on are appended to `CATEGORY_AD_USER` by `FBEventForAdBuy`, so
     * each is reported under the combined name.
     */
    public static final String FB_EVENT_AD_GUIDE_PAGE_CLICK_GET_BTN = "GetExclusiveNumber";
    public static final String FB_EVENT_AD_GUIDE_PAGE_NOT_LOGIN = "AdPageNotLogin";
    public static final String FB_EVENT_AD_USER_NOT_SUPPORT_GP = "NotSupportGP";
    public static final String FB_EVENT_AD_USER_SOURCE = "AdUserSource";
    public static final String FB_PARAM_VALUE_YEAR = "year";
    static final String FB_EVENT_AREA_CODE_BY_INPUT = "ByInputAreaCode";
    static final String FB_EVENT_AREA_CODE_BY_RECOM = "ByRecomAreaCode";
    static final String FB_EVENT_AREA_CODE_CLICK_BACK = "AreaCodeClickBack";
    static final String FB_EVENT_CLICK_BACK_IN_PAY_PAGE = "ClickBackInPayPage";
    static final String FB_EVENT_CLICK_BACK_IN_PHONE_LIST_PAGE = "ClickBackInPhoneListPage";
    static final String FB_EVENT_CLICK_CHANGE_AREA_CODE = "ClickChangeAreaCode";
    /**
     * The value string is what gets reported, so it must stay as written to match existing data.
     */
    public static final String FB_EVENT_CLICK_LAUNCH_GUIDE_START = "ClickLanuchGuideStart";
    static final String FB_EVENT_CLICK_SELECT_PHONE_NUMBER = "ClickSelectPhoneNumber";
    static final String FB_EVENT_CLICK_SKIP_ALERT = "ClickSkipAlert";
    static final String FB_EVENT_PHONE_NUMBER_LIST_INFO = "PhoneNumberListInfo";
    public static final String FB_EVENT_REQUEST_CONFIG_FAILED = "RequestConfigFailed";
    public static final String FB_EVENT_REQUEST_CONFIG_SUCCESS = "RequestConfigSuccess";
    static final String FB_EVENT_SHOW_AD_USER_GET_FREE_NUMBER_RESULT = "ShowFreeNumberResut";
    public static final String FB_EVENT_SHOW_AD_USER_GUIDE = "ShowAdUserGuide";
    static final String FB_EVENT_SHOW_BUY_PHONE_NUMBER = "ShowBuyPhoneNumber";
    public static final String FB_EVENT_SHOW_GUIDE_FOR_KILL_APP = "ShowGuideForKillApp";
    public static final String FB_EVENT_SHOW_LAUNCH_GUIDE = "ShowLanuchGuide";
    static final String FB_EVENT_SHOW_SELECT_COUNTRY_PAGE = "ShowSelectCountryPage";
    static final String FB_EVENT_SHOW_SELECT_PHONE_PAGE = "ShowSelectPhonePage";
    static final String FB_EVENT_SHOW_SKIP_ALERT = "ShowSkipAlert";
    static final String FB_EVENT_START_REQUEST_PHONE_LIST = "StartRequestPhoneList";
    /**
     * Used by `sendProductPriceEvent`, whose parameter keys are literals in that method rather
     * than the `FB_SUBSCRIBE_*` constants below.
     */
    static final String FB_EVENT_PRODUCT_PRICE_NEW = "fb_event_product_price_new";

    //投放用户选择的类型
    public static final String FB_PARAM_FUNC_TYPE_MORE_NUMBERS = "0";
    public static final String FB_PARAM_FUNC_TYPE_CONTINUE = "1";
    public static final String FB_PARAM_FUNC_TYPE_NO_THANKS = "2";

    /**
     * `sendClickLaunchGuideStartEvent` reports the ad-buy flag under this key as "1" or "0".
     */
    public static final String FB_PARAM_IS_AD_BUY_USER = "isAdBuyUser";

    public static final String FB_SUBSCRIBE_PRODUCT_ID = "fb_subscribe_product_id";
    public static final String FB_SUBSCRIBE_PRODUCT_PRICE = "fb_subscribe_product_price";
    public static final String FB_SUBSCRIBE_HAS_FT = "fb_subscribe_has_ft";
    public static final String FB_SUBSCRIBE_DISPLAY_TYPE = "fb_subscribe_display_type";
}
