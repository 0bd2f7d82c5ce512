/*
 * Collects many app-wide settings: ad-provider request counts and cache sizes, placement ids,
 * per-provider country lists, VPN quality thresholds and feature switches. Defaults come from the
 * field initializers. Int flags use 0 and 1 or the BOOL constants. Some nested settings objects
 * start non-null, while others such as lotteryConfig, codeConfig, H5GameConfig, PortOutConfig and
 * inviteUrlReplace start null and need null checks. SSLSupport is the one private field and is
 * reached through its getter and setter. FacebookROIConfig and TapjoyAutomRequest are non-static
 * inner classes, so each of their instances is bound to an enclosing AppCommonConfig.
 */
package me.core.app.im.entity;

import com.core.adlibrary.config.IndependenceAdEnableBean;

import java.util.ArrayList;
import java.util.List;

import apptype.UrlConstants;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.mvp.modules.ad.tapjoy.TapjoyCurrencySales;
import me.core.app.im.mvp.modules.ad.toppromotion.TopPromotionInfo;
import me.core.app.im.mvp.modules.webactivity.creditsassistance.data.CreditsInviteAssistanceConfigData;
import me.core.app.im.phonenumber.buy.model.ConfigOfEnableNewMethodWhenBuyPhoneNumber;
import me.core.app.im.phonenumberadbuy.numberpackage.model.FromADUserPurchaseCampaignConfig;

public class AppCommonConfig  {

    /**
     * A round-trip time of 150 and a loss fraction of 0.07, which is 7 packets lost in 100, are
     * the default VPN connection limits.
     */
    public int connect_vpn_max_RTT = 150;
    public float connect_vpn_max_package_loss_rate = 0.07f;

    public String appSeeApplyVersion;

    public int appSeeApplyVersionRate = 0;

    public TapjoyCurrencySales tjSales;

    public int pubnative_msg_request_offer_count = 20;
    public int pubnative_sow_request_offer_count = 1;
    public int pubnative_appwall_request_offer_count = 50;

    public int appnext_msg_request_offer_count = 20;
    public int appnext_appwall_request_offer_count = 50;

    public int smaato_msg_request_offer_count = 20;
    public int smaato_appwall_request_offer_count = 50;

    /**
     * Each default row holds three ints, and there are three rows.
     */
    public int[][] offer_cache_count = { {124, 26, 20}, {124, 1008, 1}, {124, 7, 10}};
    public int SOWEnableRecommend = 1;

    /**
     * Both arrays have no default and are null until they are set.
     */
    public String[] highValueCountry;
    public String[] lowValueCountry;

    public LotteryConfig lotteryConfig;	  //lucky box配置信息

    public CodeConfig codeConfig;

    public int force_ding_vpn_max_value = 0;

    /**
     * The per-provider country lists default to null; callers must check before iterating.
     */
    public List<String> FNShowContries;
    public List<String> FBShowContries;
    public List<String> AMShowContries;
    public List<String> InmobiShowContries;
    public List<String> MPShowContries;

    public boolean isGpCompliance;
    public String gpComplianceVersion;

    public String superNativeOfferSetting;

    public List<String> highValueContries;

    /**
     * Each ad provider has a high and low pair defaulting to 10 and 6. The MP pair appears further
     * down as highMPValue and lowMPValue.
     */
    public int highFBValue = 10;
    public int lowFBValue = 6;

    public int highAMValue = 10;
    public int lowAMValue = 6;

    public int highFNValue = 10;
    public int lowFNValue = 6;

    public int highInmobiValue = 10;
    public int lowInmobiValue = 6;

    public CheckInRulesNote checkInRulesNote;     //Note For CheckInRules

    public int miraVoFBEnable = 1;
    public int littleDefaultCredits = 25;
    /**
     * The price is kept as display text that includes the currency sign, not as a number.
     */
    public String littleDefaultfee = "$0.99";
    public int miraVoMPEnable = 1;
    public int miraVoAMEnable = 1;
    public int miraVoFlurryEnable = 1;
    public int miraVoInmobiEnable = 1;
    public int miraVoEnable = 1;

    /**
     * BOOL.TRUE and BOOL.FALSE are used as int flag values here and in the other BOOL-initialized
     * fields.
     */
    public int pushyEnable = BOOL.TRUE;


    public int newDeviceCanRegisterPushy = BOOL.FALSE;

    public int lotteryConnectShowRatio = 20;


    public String promoteGoDapConfigInfo="";
    public String promoteSkyVpnConfigInfo="";
    public H5GameConfig H5GameConfig;
    public int isCanUploadUserSelfInstallAppInfo = BOOL.FALSE;

    public NewS3Config newS3Config = new NewS3Config();

    public int useNewVideoRecord = 1;

    public String mopubToAdmobControl;

    public int canShowPrivacyDialog = BOOL.FALSE;
    /**
     * Private, unlike the other fields; read and written through getSSLSupport and setSSLSupport.
     * The default is 1.
     */
    private int SSLSupport = 1;

    public String vpnAdmobPlacementId = UrlConstants.vpnAdmobPlacementId;

    public int insEntranceExpiredDays = 1;
    public int clickWatchVideoShowInsOneDays = 1;
    public int fetchAdInMainThread = 0;
    public int fetchAdRetryTime = 2;
    public int fetchAdmobAdInMainThread = 0;
    public int fetchFbAdInMainThread = 0;
    public int facebookNativeAdInReview = 0;
    /**
     * Long.MAX_VALUE places the default expiry as far ahead as a long can represent.
     */
    public long activityCenterEntryPointExpiredTime = Long.MAX_VALUE;
    public ConfigOfEnableNewMethodWhenBuyPhoneNumber configOfEnableNewMethodWhenBuyPhoneNumber = new ConfigOfEnableNewMethodWhenBuyPhoneNumber();

    public boolean dingVpnNotWifiEnable = false;
    public boolean elraniaDingVpnEnable = false;
    public int forwardCallRateReconfirmValue = 17;

    public TopPromotionInfo top_promotion = new TopPromotionInfo();
    public CustomAdConfig customAdConfig = new CustomAdConfig();
    public int rewardTime = 20;
    public int htmlRequestValidTime = 5;
    public int isMediabrixEnable = 0;
    public int showFacebookAdCount = 3;
    public int checkInBadgeNumberShowTimes = 3;
    public String kFBVideoAdPlacementId = UrlConstants.fbVideoAdPlacementId;
    public String kFBAdPlacementId = UrlConstants.fbAdPlacementId;
    public int interstitialTimeOutCount = 500;
    public CreditsInviteAssistanceConfigData creditsInviteAssistanceConfigData = new CreditsInviteAssistanceConfigData();
    /**
     * Starts as an empty list rather than null.
     */
    public List<CountryAnonymousDialConfig> anonymousCallLimitConfig = new ArrayList<>();

    public String kFlurryPlacementId = UrlConstants.flurryPlacementId;

    public MiraVoOutOfBalanceConfig miraVoOutOfBalanceConfig = new MiraVoOutOfBalanceConfig();

    public int maxMediabrixCountPerDay = 3;

    public WalletConfig walletConfig = new WalletConfig();

    public int fyberSupportEnable = 0;

    public int canLoadSponsporpayInSow = 0;

    public int fyberEndbleForGetMoreOffer = 0;

    public int luckyBoxScrollEnable = 1;

    public int luckyBoxScrollTime = 3000;

    public float tapJoyTimeout = 15;

    public int supportAppsFlyerConfig = BOOL.FALSE;

    public int insSdkAdEnable = 1;

    public int showInsInSowTime = 5;

    public int clearAdCacheDays = 3;

    public int clearAdCacheSize = 2;

    public int nativeAdGaEnable = 1;

    /**
     * Starts empty; it holds per-ad enable entries from the ad library.
     */
    public List<IndependenceAdEnableBean> independenceAdEnable = new ArrayList<>();

    public int fbInitControl = 0;

    public int canReportEvent = 1;

    public int fbCacheSize = 3;

    /**
     * Built by joining UrlConstants.SERVER with a fixed path each time an instance is constructed.
     */
    public String pushReponse = apptype.UrlConstants.SERVER + "/pushsvr/PushKit";

    public String amAdAppkey = UrlConstants.admobAppKey;

    public String kAdmobVideoAdPlacementId = UrlConstants.admobVideoAdPlacementId;

    public String kMopubAdPlacementId = UrlConstants.mopubAdPlacementId;

    public String kMopubVideoAdPlacementId = UrlConstants.mopubVideoAdPlacementId;

    public int admobCacheSize = 2;

    public int flurryCacheSize = 5;

    public int mopubCacheSize = 5;

    public int enableCashPayPhoneNumber = BOOL.FALSE;

    public int enableSubscriptionPhoneNumber = BOOL.FALSE;

    public int videoRewardReportEnable = BOOL.TRUE;

    public int highMPValue = 10;

    public int lowMPValue = 6;

    public FreeTrialConfig freeTrialConfig = new FreeTrialConfig();
    public AppOpenAdConfig appOpenAdConfig = new AppOpenAdConfig();

    public int showFreeLotteryPeriod = 7;

    public int disableLocationInfo = 0;

    public int randomReportPstnCallQualityCallEnd = 0;

    public int canOpenAdState = 1;

    public int cleanSPWaitQueue = 0;

    public int enableFirstDayUserWakeUp = 0;

    public int maxGetPhoneCount = 20;

    public int canCacheFNForSow = 1;

    public int canCacheMopubForSow = 1;

    public InviteUrlReplaceEntity inviteUrlReplace;

    public FromADUserPurchaseCampaignConfig fromADUserPurchaseCampaignConfig = new FromADUserPurchaseCampaignConfig();

    public int campaignNewOpen = 0;

    public int connectDailyLotteryOpen;
    public int connectGetFreeCreditsOpen;
    public int isFreeTrialCancelDialogStyleTwo = 0;

    public PortOutConfig PortOutConfig;

    /**
     * No default, so it may be null.
     */
    public List<String> adFreeOpenCC;

    public String adGAAccount;

    public String pushImageUrl;

    public long pushImageVersion;

    /**
     * Non-static, so an IOSRatio or PaymentIncomeDiscount needs an enclosing instance. The
     * defaults are an empty country list, a ratio of 1.0 and a GooglePay factor of 0.9.
     */
    public class FacebookROIConfig {
        public List<IOSRatio> ccList = new ArrayList<>(0);
        public PaymentIncomeDiscount paymentIncomeDiscount =  new PaymentIncomeDiscount();

        public class IOSRatio {
            public String iso = "";
            public double ratio = 1.0;
        }

        public class PaymentIncomeDiscount {
            public double GooglePay = 0.9;

        }
    }

    /**
     * Created eagerly, so it is non-null unless replaced.
     */
    public FacebookROIConfig facebookROIConfig = new FacebookROIConfig();

    public int getSSLSupport() {
        return SSLSupport;
    }

    public void setSSLSupport(int SSLSupport) {
        this.SSLSupport = SSLSupport;
    }


    public class TapjoyAutomRequest{
        public int enabled=1; //是否开始tapjoy自动请求
        public long tapjoyAutomRequestTimes = 5;//tapjoy自动请求的次数
        public long tapjoyAutomRequestInterval = 2;//tapjoy自动请求的间隔时间
    }

    /**
     * Created eagerly with enabled 1, 5 requests and an interval of 2.
     */
    public TapjoyAutomRequest tapjoyAutomRequest = new TapjoyAutomRequest();
}
