package apptype;

import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.WelcomeActivity;

/**
 * App-wide constants: web pages, ids and feature switches. Every address is built on SERVER, which
 * the system property "app.server" sets and which points at this machine by default.
 */
public class UrlConstants {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
    public static final String SERVER = System.getProperty("app.server", DEFAULT_SERVER);

    /** url as it is, or, while the setting app.server is set, the same path at that address (this machine). */
    public static String local(String url) {
        String server = System.getProperty("app.server");
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server == null ? url : server + (path < 0 ? "" : url.substring(path));
    }

    public static final Class<?> MAIN_ACTIVITY_CLASS = MainElrania.class;
    public static final Class<?> MainActivity = MAIN_ACTIVITY_CLASS;
    public static final Class<?> mainActivityClass = MAIN_ACTIVITY_CLASS;
    public static final Class<?> activationActivityClass = WelcomeActivity.class;

    public static final String APP_NAME = "Elrania";
    public static final String appShortName = "Elrania";
    public static final String BID = "me.elrania.app.im.core";
    public static final String bid = BID;
    public static final int APP_TYPE = 1;
    public static final int appType = APP_TYPE;
    public static final String subAppId = "";
    public static final String gwebAppId = "";
    public static final String ANDROID_RESOURCE_PREFIX = "android.resource://";
    public static final String RESOURCE_URI_PREFIX = ANDROID_RESOURCE_PREFIX;
    public static final String MULTI_APP_ID_MIN_VERSION = "1.0.0";
    public static final String CLEAR_PING_DIR_VERSION = "1.0.0";
    public static final String UAE_DEVICE_CONFIG_VERSION = "1.0.0";

    public static final String SUPPORT_EMAIL = "support@example.com";
    public static final String SUPPOR_EMAIL = SUPPORT_EMAIL;
    public static final String REPORT_ERROR_EMAIL_ADDRESS = SUPPORT_EMAIL;

    public static final String WEBSITE_URL = SERVER + "/";
    public static final String url = WEBSITE_URL;
    public static final String helpUrl = SERVER + "/help";
    public static final String FAQ_URL = SERVER + "/faq";
    public static final String CREDIT_FAQ_URL = SERVER + "/faq/credits";
    public static final String TIPS_AND_TRICKS_URL = SERVER + "/tips";
    public static final String CHECK_TIPS_URL = SERVER + "/tips/check";
    public static final String TERMS_OF_SERVICE_URL = SERVER + "/terms";
    public static final String N = TERMS_OF_SERVICE_URL;
    public static final String PRIVACY_POLICY_URL = SERVER + "/privacy";
    public static final String POLICY_URL = PRIVACY_POLICY_URL;
    public static final String G = PRIVACY_POLICY_URL;
    public static final String PRIVACY_HELP_URL = SERVER + "/privacy/help";
    public static final String FAIR_USE_URL = SERVER + "/fair-use";
    public static final String FAIR_USE_POLICY_URL = SERVER + "/fair-use/policy";
    public static final String MANAGE_ANDROID = SERVER + "/subscriptions";
    public static final String CHECKIN_URL = SERVER + "/checkin";
    public static final String CN_OFFERWALL_URL = SERVER + "/offerwall/cn";
    public static final String EN_OFFERWALL_URL = SERVER + "/offerwall/en";
    public static final String GO_BACK_URL = SERVER + "/goback";
    public static final String HTML_SERVER_URL = SERVER + "/html/";
    public static final String INTE_TOPUP_HELP_URL = SERVER + "/topup/help";
    public static final String telbeZoHelp = INTE_TOPUP_HELP_URL;
    public static final String telbeZoChargeDetailHelp = SERVER + "/topup/detail";
    public static final String telbeZoChargeResultHelp = SERVER + "/topup/result";
    public static final String lotteryRules = SERVER + "/lottery/rules";
    public static final String identityVerifyUrl = SERVER + "/identity/verify";
    public static final String COMMON_EVENT_SCHEME = "elrania";
    public static final String COMMON_EVENT_HOST = "event";
    public static final String HTML_TEMPLATE_VALUE = "";
    public static final String TEMPLATE_EXTRA_PARAM = "";

    public static final boolean connectFeeEnabled = false;
    public static final boolean connectFeeTipsEnabled = false;
    public static final boolean includeConnectFee = false;
    public static final boolean showConnFee = false;
    public static final boolean showCallCostMarks = false;
    public static final boolean showCallRateStar = false;
    public static final boolean enableAppsee = false;

    // Ad and offer network ids: none are configured, so the ad stand-ins get empty ids.
    public static final String APP_TOKEN = "";
    public static final String APPNEXT_ID = "";
    public static final String NATIVE_AD_SPACE = "";
    public static final String PEANUT_LABS_APP_ID = "";
    public static final String PEANUT_LABS_APP_KEY = "";
    public static final String PUBNATIVE_APP_TOKEN = "";
    public static final String PUBNATIVE_ZONE_ID = "";
    public static final String SMAATO_ADSPACE_ID = "";
    public static final String SMAATO_PUBLISHER_ID = "";
    public static final String TAP_RESEARCH_API_TOKEN = "";
    public static final String ADMOB_OPEN_APPID = "";
    public static final String ADMOB_TEST_OPEN_APPID = "";
    public static final String admobAppKey = "";
    public static final String admobVideoAdPlacementId = "";
    public static final String fbAdPlacementId = "";
    public static final String fbVideoAdPlacementId = "";
    public static final String flurryPlacementId = "";
    public static final String mopubAdPlacementId = "";
    public static final String mopubVideoAdPlacementId = "";
    public static final String vpnAdmobPlacementId = "";
    public static final String APP_ID_CHANNEL_4 = "";
    public static final String APP_ID_CHANNEL_120 = "";
    public static final String APP_ID_CHANNEL_130 = "";
    public static final String APP_ID_CHANNEL_326 = "";
    public static final String APP_ID_CHANNEL_1231 = "";
    public static final String APP_ID_CHANNEL_1236 = "";
    public static final String APP_ID_CHANNEL_1241 = "";
    public static final String APP_ID_CHANNEL_1246 = "";
    public static final String PLACEMENT_ID_CHANNEL_4 = "";
    public static final String PLACEMENT_ID_CHANNEL_28 = "";
    public static final String PLACEMENT_ID_CHANNEL_45 = "";
    public static final String PLACEMENT_ID_CHANNEL_111 = "";
    public static final String PLACEMENT_ID_CHANNEL_120 = "";
    public static final String PLACEMENT_ID_CHANNEL_130 = "";
    public static final String PLACEMENT_ID_CHANNEL_326 = "";
    public static final String PLACEMENT_ID_CHANNEL_327 = "";
    public static final String PLACEMENT_ID_CHANNEL_1231 = "";
    public static final String PLACEMENT_ID_CHANNEL_1236 = "";
    public static final String PLACEMENT_ID_CHANNEL_1238 = "";
    public static final String PLACEMENT_ID_CHANNEL_1241 = "";
    public static final String PLACEMENT_ID_CHANNEL_1242 = "";
    public static final String PLACEMENT_ID_CHANNEL_1245 = "";
    public static final String PLACEMENT_ID_CHANNEL_1246 = "";
}
