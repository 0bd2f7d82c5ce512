/*
 * Persists app and account state in the "local_info" SharedPreferences file and moves it between
 * that file, the DtAppInfo singleton and the two private-phone managers. The preferences handle
 * and one shared editor live in static fields and are created lazily, so most getters and setters
 * first pass through checkPreferencesNotNull or checkEditorNotNull, then fall back to a default or
 * skip the write when no application instance exists. ReadLocalPropties loads many keys into
 * DtAppInfo at once, and the Save methods write the same keys back from the matching DtAppInfo
 * getters, so each key must keep one value type and one setter/getter pairing. Most single writes
 * go through the saveNameValuePair overloads, which end in apply, while grouped writes put several
 * values and apply once. Caller-id numbers go through SharedPreferencesUtilForLocalSecurity,
 * WeChat bind info through SPUtils.put, and ToDeactive clears every key in the file.
 */
package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.log.TZLog;
import app.reminder.PromotePrefs;

/**
 * Every member is static, and the only mutable state is the preferences handle and the editor, so
 * all callers share one view of the file.
 */
public class SharedPreferencesUtil {
    /**
     * These constant values are the names actually stored in the file. Changing one, even one
     * whose value differs from its constant name, as BIND_WECHAT_NAME_KEY's does, makes data saved
     * under the old name unreachable. The WeChat keys and SUPPORT_WECHAT_LOGIN are declared
     * without final, unlike most keys here.
     */
    private static String ACTIVATE_WECHAT_ID_KEY = "activate_wechat_id";
    private static String ACTIVATE_WECHAT_NAME_KEY = "activate_wechat_name";
    private static final String AMERICAN_USER_CLICK_GET_A_ELRANIA_PHONE_NUMBER = "americanUserClickGetAElraniaPhoneNumber";
    private static final String AMERICAN_USER_FIRST_TRY_GET_FREE_NUMBER_TIME = "american_user_first_try_get_free_number_time";
    private static final String AMERICAN_USER_VERIFY_PHONE_EMAIL_TIPS_COUNT = "american_user_verify_phone_email_tips_count";
    private static final String APPSEE_ENABLE_USER = "appsee_enable_user";
    private static final String APPSEE_FIRSTDAY_TIME = "appsee_firstday_time";
    private static final String APPSEE_SECONDDAY_TIME = "appsee_secondday_time";
    private static final String APP_LAST_RUNNING_DIALOG_TIME = "app_last_running_dialog_time";
    private static final String APP_REGISTER_TIME = "app_register_time";
    private static String BIND_WECHAT_ID_KEY = "bind_wechat_id";
    /**
     * SaveWeChatBindInfo, SaveLocalProptiesForActivation and ReadLocalPropties all refer to this
     * constant, so they stay on the same stored name whatever its value.
     */
    private static String BIND_WECHAT_NAME_KEY = "bing_wechat_name";
    private static final String BLOCK_LIST_VERSION = "block_list_version";
    public static final String BOSS_PUSH_IMAGE_NAME = "boss_push_image_name";
    private static final String CACHE_NEW_OFFER_INFO = "cachedNewOfferInfo";
    private static final String CALLERID_SETTING_PRIMARY = "isCallerIdPrimary";
    private static final String CALL_SETTING_SELECT_FREE_CALL_MODE = "call_setting_select_free_call_mode";
    private static final String CAN_COLLECT_APPS_INFO = "can_collect_apps_info";
    private static final String CAN_FREE_TRIAL_VOICE_MAIL = "can_free_trial_voice_mail";
    private static final String CHECKED_IN_SUCCESS_TIME = "checkedInTime";
    private static final String CHECKIN_RECOED_DATA = "checkInRecordData";
    private static final String CHECK_IN_RULES_SHOW_DAY = "check_in_rules_show_day";
    private static final String CLICKED_CHECK_IN_ICON_TIME = "clickedCheckInIconTime";
    private static final String CLIENT_INFO_UPLOAD_TIME = "client_info_upload_time";
    private static final String CONTINUOUS_CHECKIN_COUNT = "continuous_checkin_count";
    private static final String COUNTRY_CODE_FROM_SERVER = "ccFromServer";
    private static final String CURRENT_FACEBOOK_SHARE_CONTENT_INDEX = "currentFacebookShareContentIndex";
    public static final String CURRENT_GOOGLE_VOICE_NUMBER = "currentGoogleVoiceNumber";
    private static final String CURRENT_PRIMARY_NUMBER = "currentPrimaryNumber";
    private static final String CURRENT_TWITTER_SHARE_CONTENT_INDEX = "currentTwitterShareContentIndex";
    private static final String DialInAreaCodeKey = "DialInAreaCode";
    private static final String DialInCountryCodeKey = "DialInCountryCode";
    private static final String DialInPhoneNumberKey = "DialInPhoneNumber";
    private static final String DialInTypeKey = "DialInType";
    private static final String ENTER_SEND_MONEY = "enter_send_money";
    private static final String ENTER_SUPER_OFFER_WALL_COUNT = "enterSuperOfferWallCount";
    private static final String FACEBOOK_FRIENDS_DOWNLOADED = "fbFriendsDownloaded";
    private static final String FACEBOOK_REFACEBOOK_KEY = "facebookReFacebookKey";
    private static final String FEELING_LUCKY_AVAILABILITY = "feelingLuckyAvailaible";
    private static final String FEELING_LUCKY_LAST_SHOWN_TIME = "feelingLuckyLastShownTime";
    public static final String FEELING_LUCKY_RADIO = "feeling_lucky_radio";
    public static final String FEELING_LUCKY_SECOND_VIEW_SHOW = "feeling_lucky_second_view_show";
    public static final String FEELING_LUCKY_TIMES_TODAY = "feeling_lucky_times_today";
    private static final String FEELING_LUCKY_TITLE_INDEX = "feelingLuckyTitleIndex";
    private static final String FIRST_LOGIN_TIME = "FIRST_LOGIN_TIME";
    private static final String FIRST_SHOW_NEW_CHECK_IN_RULES_ADVICE_TIME = "first_show_new_check_in_rules_advice_time";
    private static final String FLAG_OF_SENT_FIRSTt_NUMBER_CHANGED_TO_FOLLOWER_KEY = "sentFirstNumberChangedToFollwer";
    private static final String FLURRY_NATIVE_LAST_REWARD_TIME = "flurryNativeLastRewardTime";
    private static final String FREE_CALL_SURPLUS_COUNT = "free_call_surplus_count";
    private static final String FREE_SMS_OVER = "fress_sms_over";
    public static final String GOOGLE_HISTORY_PRODUCTID_LIST = "googlehistoryProductidList";
    public static final String GOOGLE_VOICE_NUMBER_INFO = "googleVoiceNumberInfo";
    private static final String GOT_CREDITS_THROUGH_SUPEROFFERWALL = "gotCTSW";
    private static final String GROUP_FREE_SMS_OVER_RUNOUT = "group_free_sms_over_runout";
    private static final String GROUP_FREE_SMS_RUNOUT = "group_free_sms_runout";
    private static final String GiftTimeKey = "GiftTimeKey";
    private static final String GiftTimesOneDayKey = "GiftTimesOneDayKey";
    private static final String GiftUserIDsKey = "GiftUserIDsKey";
    private static final String HAS_CLICKED_CONFERENCE = "HAS_CLICKED_CONFERENCE";
    private static final String HAS_CONFIRM_QUIT_SUPER_OFFER_WALL_DIALOG_SHOWN_BEFORE = "hasConfirmSuperOfferWallDialogShownBefore";
    private static final String HAS_ELRANIA_GROUP_TIP_SHOWED = "has_elrania_group_tip_showed";
    private static final String HAS_ENTERED_MSG_TAB = "hasEnteredMsgTab";
    private static final String HAS_INAPP_BROADCAST_TIP_SHOWED = "has_inapp_broadcast_tip_showed";
    private static final String HAS_SENT_APP_TO_APP_MESSAGE = "hasSentAppToAppMessage";
    private static final String HAS_SENT_SMS = "hasSentSms";
    private static final String HAS_SHOW_AFTER_CALL_SHARE_DIALOG = "hasShowAfterCallShareDialog";
    private static final String HAS_SHOW_NEW_REGISTER_CREDIT_REMAIN = "has_show_new_register_credit_remain";
    private static final String HAS_SMS_BROADCAST_TIP_SHOWED = "has_sms_broadcast_tip_showed";
    private static final String HAS_SMS_GROUP_TIP_SHOWED = "has_sms_group_tip_showed";
    private static final String HAS_SUBSCRIPTION = "has_subscription";
    private static final String HAVE_SHOWED_NEW_CHECK_IN_RULES_ADVICE = "have_showed_new_check_in_rules_advice";
    /**
     * saveIncomingInboundCallNum writes this as a long and ReadLocalPropties reads it with
     * getLong. Both sides must keep that type, because reading a key with a getter of another type
     * throws a ClassCastException.
     */
    private static final String INCOMING_INBOUND_CALL_NUM = "IncomingInboundCallNum";
    private static final String INTE_TOPUP_ENABLE = "inte_topup_enable";
    private static final String INVITE_PARAM = "invite_param";
    private static final String ISO_COUNTRY_CODE_FROM_SERVER = "isoCCFromServer";
    private static final String IS_APPFLYER_REPORTED = "is_appflyer_reported";
    private static final String IS_EARN_CREDIT_BY_AD = "isEarnCreditByAd";
    private static final String IS_FIRSTTIME_SHOW_CHECKIN = "isFirstTimeShowCheckin";
    private static final String IS_FIRST_CLICK_SOW_OFFER = "is_first_click_sow_offer";
    private static final String IS_FIRST_CONFERENCE = "is_first_conference";
    private static final String IS_FIRST_GO_INTO_GET_CREDIT_VIEW = "isFirstGoIntoGetCreditView";
    public static final String IS_FIRST_IN = "is_first_in";
    private static final String IS_FOLLOW_TWITTER_WITH_FIRST_POST = "isFollowTwitterWithFirstPost";
    private static final String IS_FORCE_SET_CHINA_REGION = "is_force_set_china_region";
    private static final String IS_GET_CREDIT_COMPLETE_PROFILE_CLICKED = "is_get_credit_complete_profile_clicked";
    private static final String IS_GET_CREDIT_LINK_EMAIL_CLICKED = "is_get_credit_link_email_clicked";
    private static final String IS_GLOBAL_CHAT_SIGNATURE_OPEN = "is_global_chat_signature_open";
    private static final String IS_LOGIN_USER = "is_login_user";
    private static final String IS_NEW_REGISTER_USER = "is_new_register_user";
    private static final String IS_PSTN_CALLED_ONE_MINUTE_DURATION = "isPstnCalledOneMinuteDuration";
    private static final String IS_RECORDED_FIRST_START_PSTN_CALL = "is_recorded_first_start_pstn_call";
    private static final String IS_SERVER_MADE_PSTN_CALL = "isServerMadePstnCall";
    private static final String IS_SERVER_PURCHASED_CREDITS = "isServerPurchasedCredits";
    public static final String IS_SETED_GOOGLE_VOICE_PRIMARY = "isSetedGoogleVoicePrimary";
    private static final String IS_SHOWCHECKIN = "IS_SHOWCHECKIN";
    private static final String IS_SHOWED_APPLY_PHONE_DIALOG = "is_showed_apply_phone_dialog";
    private static final String IS_SHOWED_CALL_FAIL_DIALOG_BINDED = "is_showed_call_fail_dialog_binded";
    private static final String IS_SHOWED_CALL_FAIL_DIALOG_UNBIND = "is_showed_call_fail_dialog_unbind";
    private static final String IS_SHOWED_DEVICE_ACTIVATION_DIALOG = "is_showed_device_activation_dialog";
    public static final String IS_SHOWED_PORT_SUCCEED = "isShowedPortSucceed";
    private static final String IS_SHOWED_SEND_SMS_TO_UK = "is_showed_send_sms_to_uk";
    private static final String IS_SHOWED_SMS_NOTIFY_DIALOG_FOR_UNBIND = "is_showed_sms_notify_dialog_for_unbind";
    private static final String IS_SHOWVIDEO = "IS_SHOWVIDEO";
    private static final String IS_SHOW_FEELINGLUCKY = "IS_SHOW_FEELINGLUCKY";
    private static final String IS_SHOW_HAS_SHOW_ONCE_PRIVICY = "is_show_has_show_once_privicy";
    private static final String IS_SHOW_HAS_SHOW_PRIVICY = "is_show_has_show_privicy";
    private static final String IS_UAE_USER_SHOW_VPN_DIALOG = "is_uae_user_show_vpn_dialog";
    private static final String IS_USER_UPGRADER = "is_user_upgrader";
    private static final String IsCanRecordingKey = "IsCanRecordingKey";
    private static final String IsFirstTimeForward = "IsFirstTimeForward";
    private static final String IsShowedPrivatePhoneGetDialogForCallEndKey = "IsShowedPrivatePhoneGetDialogForCallEndKey";
    private static final String KAZOO_ENTER_FROM_CHAT_COUNT = "kazooEnterFromChatCount";
    private static final String KAZOO_ENTER_FROM_GET_CREDIT_COUNT = "kazooEnterFromCreditCount";
    private static final String LAST_AD_CACHE_CLEAR_TIME = "lastAdCacheClearTime";
    private static final String LAST_AD_CREDIT_TIME = "lastAdCreditTime";
    /**
     * Package-private rather than private, so other classes in this package can name the same
     * entry directly.
     */
    static final String LAST_AD_VERSION_CODE = "lastAdVerCode";
    private static final String LAST_BOTTOM_LAYOUT_INDEX = "lastBottomLayoutIndex";
    private static final String LAST_CHECKIN_TIME = "last_checkin_time";
    static final String LAST_CONFIG_VERION_CODE = "lastConfigVerCode";
    static final String LAST_COUNTY_CODE = "lastCountryCode";
    private static final String LAST_DOWNLOAD_APP_TIME = "lastDownloadAppTime";
    private static final String LAST_FACEBOOK_POSTID = "last_fb_postid";
    private static final String LAST_FEELING_LUCKY_CLICK_TIME = "last_feeling_luck_click_time";
    private static final String LAST_FREE_CALL_REPORT_QUALITY_DIALOG_TIME = "lastFreeCallReportQualityDialogTime";
    private static final String LAST_KAZOO_CLICK_TIME = "last_kazoo_click_time";
    private static final String LAST_MSG_RECEIVER_TAB = "lastMsgReceiverTab";
    static final String LAST_OFFERWALL_AD_VERSION_CODE = "lastOfferwallAdVerCode";
    static final String LAST_OFFERWALL_COUNTRY_CODE = "lastOfferwallCountryCode";
    private static final String LAST_OFFER_TIP_CONFIG_MD5 = "lastOfferTipConfigMd5";
    public static final String LAST_POST_FACEBOOK_TIME_ARRAY = "lastPostFacebookTimeArray";
    public static final String LAST_POST_TWITTER_TIME_ARRAY = "lastPostTwitterTimeArray";
    public static final String LAST_POST_WECHAT_TIME_ARRAY = "lastPostWechatTimeArray";
    private static final String LAST_QUERY_FREE_CHANCE_TIME = "last_query_free_chance_time";
    private static final String LAST_SHOW_REPORT_CALL_QUALITY_DIALOG_TIME = "lastShowReportCallQualityDialogTime";
    private static final String LAST_TIME_UPDATE_NEWOFFER_IN_SECRETARY = "lastTimeUpdateNewOfferInSecretary";
    private static final String LAST_UPLOAD_ANTI_FRAUD_TIME = "last_upload_anti_fraud_time";
    private static final String LOGIN_DEFAULT_CALLID_FLAG = "login_default_callid_flag";
    private static final String MOPUB_NATIVE_LAST_REWARD_TIME = "mopubNativeLastRewardTime";
    private static final String MORE_THAN_ONE_DAY_CHECKIN = "more_than_one_day_checkin";
    private static final String MY_PROFILE_UPLOAD_FAILED_FLAG = "my_profile_upload_failed_flag";
    private static final String NEED_SHOW_CALLBACK_RECOMMEND = "needShowCALLBACKRecommend";
    private static final String NEED_SHOW_CALL_TEST_FOR_PLACE_CALL_DIALOG = "needShowCallTestForPlaceCallDialog";
    private static final String NEED_SHOW_DIN_RECOMMEND = "needShowDinRecommend";
    private static final String NEW_OFFER_DIALOG_SHOWTIME_INAPP = "newOfferDialogShowTimeInApp";
    private static final String NEW_OFFER_PUSH_SHOW_TIME = "newOfferPushShowTime";
    private static final String OUTBOUNDCALL_NUM = "outboundCallNum";
    /**
     * A prefix rather than a full key: readPortoutNumberProviderInfoError and
     * savePortoutNumberProviderInfoError append the phone number, giving one entry per number.
     */
    private static final String PORTOUT_NUMBER_PROVIDER_INFO_ERROR = "portout_number_provider_info_error_";
    private static final String PRE_CONNECT_SERVER_ADDRESS = "pre_connect_server_addr";
    private static final String PRE_USED_PORT = "pre_used_port";
    private static final String PSTN_NOT_FEE_TIP = "pstn_not_fee_tip";
    private static final String PURCHASED_1000_CREDITS = "purchased1000Credits";
    private static final String PURCHASE_LAST_SUCCESS_PAYMENT_TYPE = "purchase_last_success_payment_type";
    private static final String PrivatePhoneCouponExpireTimeKey = "PrivatePhoneCouponExpireTimeKey";
    private static final String PrivatePhoneCouponKey = "PrivatePhoneCouponKey";
    private static final String PrivatePhoneFreeChanceKey = "PrivatePhoneFreeChanceKey";
    private static final String QUERYED_FREE_CHANCE = "queryed_free_chance";
    private static final String QUERY_LAST_TIME_FOR_PSTN_CALL = "queryLastTimeForPstnCall";
    private static final String QUERY_LAST_TIME_FOR_PURCHASED_CREDITS = "queryLastTimeForPurchasedCredits";
    public static final String RECENT_POST_FACEBOOK_TIME = "recentPostFacebookTime";
    public static final String RECENT_POST_TWITTER_TIME = "recentPostTwitterTime";
    public static final String RECENT_POST_WECHAT_TIME = "recentPostWechatTime";
    private static final String RECODE_ENTER_LAYOUTMORE_COUNT = "recode_enter_layoutmore_count";
    private static final String RECORD_SENDED_FIRST_MESSAHE_WHEN_UNBIND = "record_sended_first_message_when_unbind";
    private static final String REPORT_RECHARGE_FAILED_CARDINFO_FAILED = "report_recharge_failed_cardinfo_failed";
    private static final String REPORT_RECHARGE_FAILED_CARDINFO_OK = "report_recharge_failed_cardinfo_ok";
    private static final String SAVE_CHECK_IN_RULES = "check_in_rules";
    private static final String SAVE_FREE_NUMBER_TIMES = "save_free_number_times";
    private static final String SAVE_GLOBAL_CHAT_SIGNATURE = "save_global_chat_signature";
    private static final String SAVE_LAST_CALL_TIME = "save_last_call_time";
    private static final String SAVE_LOST_STAR_TIP = "save_lost_star_tip";
    private static final String SAVE_LOST_STAR_TYPE = "save_lost_star_type";
    private static final String SEND_LOVE_FINISHED = "send_love_finished";
    /**
     * Name of the file that mPreferences is opened on and that SaveWeChatBindInfo passes to
     * SPUtils.put, so both write paths target the same file name.
     */
    public static final String SHAREPREFERENCE_NAME = "local_info";
    private static final String SHOULD_REMIND_CHECKIN = "shouldRemindCHeckin";
    private static final String SHOWED_EXTEND_PRIVATE_PHONE_ARRAY = "showed_extend_private_phone_array";
    private static final String SHOWED_FREE_CALL_DIALOG = "showed_free_call_dialog";
    private static final String SHOWED_GET_FREE_PHONE_DIALOG_FOR_US = "showed_get_free_phone_dialog_for_us";
    private static final String SHOW_COMPLETE_AN_OFFER_DIALOG = "show_complete_an_offer_dialog";
    private static final String SHOW_GET_FREE_US_PHONE_DIALOG = "show_get_free_us_phone_dialog";
    private static final String SHOW_NEW_CALLRECORDING_RATE_TIP = "show_new_callrecording_rate_tip";
    static final String SPONSORPAY_SUPPORT_URL = "sponsorpaySupportUrl";
    private static final String SP_KEY_FOR_FLURRY_VIDEO_PLAY_LAST_TIME = "sp_key_for_flurry_play_last_time";
    private static final String SP_KEY_FOR_FLURRY_VIDEO_PLAY_TIMES = "sp_key_for_flurry_play_times";
    private static final String STOP_AMP_UPLOAD = "stop_amp_upload";
    private static final String SUPPORT_BICS_COUNTRY_LIST = "support_bics_country_list";
    private static String SUPPORT_WECHAT_LOGIN = "support_wechat";
    private static final String TALK_BACKGROUND_MODE = "talk_background_mode";
    private static final String TALK_BACKGROUND_NIGHT_MODE = "talk_background_mode_night_on";
    private static final String TALK_DONT_REMIND_END_TIME = "talk_dont_remind_end_time";
    private static final String TALK_DONT_REMIND_START_TIME = "talk_dont_remind_start_time";
    /**
     * Prefix keys: the talk number is appended, so each number gets its own ringtone path and
     * position entries, for example talk_ringtone_position_ followed by that number.
     */
    private static final String TALK_RINGTONE_PATH = "talk_ringtone_file_path_";
    private static final String TALK_RINGTONE_POSITION = "talk_ringtone_position_";
    private static final String TIME_MARK_GIFT_PHONE_USED = "time_mark_gift_phone_used";
    private static final String TWITTER_LANGUAGE_WITH_IMAGE_VERSION = "twitterLanguageWithImageVersion";
    private static final String TWITTER_RETWEETED_KEY = "twitterRetweetedKey";
    private static final String UAE_USER_SHOW_VPN_DIALOG_TIMES = "uae_user_show_vpn_dialog_times";
    private static final String UPGRADER_FIRST_USE = "upgrader_first_use";
    private static final String UPLOAD_CONTACTS_DATA_COMPLETED_FLAG = "uploadContactsDataCompleted";
    private static final String UPLOAD_FACEBOOK_DATA_COMPLETED_FLAG = "uploadFacebookDataCompleted";
    private static final String UPLOAD_PACKAGE_INFO_LAST_TIME = "uploadPackageInfoLastTime";
    private static final String UPLOAD_SIM_DATA_COMPLETED_FLAG = "uploadSimDataCompleted";
    private static final String USED_PORT = "used_port";
    private static final String USER_CHECKIN_USE_NEW_RULES = "user_checkin_use_new_rules";
    /**
     * Despite the constant's name, this key holds a boolean, written by saveIsUserHaveExpireCredit
     * and read by isUserHaveExpireCredit.
     */
    private static final String USER_EARLIEST_EXPIRE_CREDIT_TIME = "user_is_have_expire_credits";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_FACEBOOK_ID = "user_facebook_id";
    private static final String USER_PHONE_NUMBER = "user_phone_number";
    public static final String USER_PRE_SUBSCRIBE_PAGE_CAMPAIGN_NAME = "user_pre_subscribe_page_campigain_name";
    /**
     * Keys containing spaces are valid preference names; keep these exact strings or previously
     * saved selections are lost.
     */
    private static final String USER_SELECTED_COUNTRY = "User Selected Country";
    private static final String USER_SELECTED_COUNTRYCODE = "User Selected CountryCode";
    private static final String USE_FREE_POLICY_CALL_COUNT = "use_free_policy_call_count";
    private static final String VPN_DISABLE_SHOW_TIME = "vpn_disable_show_time";
    private static final String VPN_FIRST_INSTALL = "vpn_first_install";
    private static final String VPN_FIRST_LOGIN = "vpn_first_login";
    private static final String VPN_FIRST_SHOW = "vpn_first_show";
    private static final String VPN_FIRST_USE_WITHOUT_TIP = "vpn_use_without_tip";
    /**
     * Prefixes that are followed by the string form of a VPNChecker.VPNPosition, so each position
     * keeps its own show count and show time.
     */
    private static final String VPN_SHOW_COUNT = "vpn_show_count_";
    private static final String VPN_SHOW_TIME = "vpn_show_time_";
    private static final String activateAreaCodeKey = "ActivateAreaCode";
    private static final String activateCountryCodeKey = "ActivateCountryCode";
    private static final String activateCountryIsoCodeKey = "ActivateCountryIsoCode";
    private static final String activateDevicesButtonAction = "DevicesDilogAction";
    private static final String activateFacebookIdKey = "ActivateFacebookID";
    private static final String activateFacebookNameKey = "ActivateFacebookName";
    private static final String activateLocalNumLenKey = "ActivateLocalNumLen";
    private static final String activateTypeKey = "ActivateType";
    private static final String activateWholePhoneNumKey = "ActivateWholePhoneNum";
    private static final String activatedDeviceIdKey = "activatedDeviceIdKey";
    private static final String activatedDeviceTimeKey = "activatedDeviceIdTimeKey";
    private static final String activatedEmailKey = "activatedEmailKey";
    private static final String activatedEmailNameKey = "activatedEmailNameKey";
    private static final String activatedFacebookEmailKey = "ActivateFbEmail";
    private static final String allSettingBgPathKey = "AllSettingBgPath";
    private static final String allSettingBgPositionKey = "AllSettingBgPosition";
    private static final String allSettingFontSizeKey = "AllSettingFontSize";
    private static final String allSettingLandscapingKey = "AllSettingLandscaping";
    private static final String appInstallPath = "appInstallPath";
    private static final String bindFacebookIdKey = "BindFacebookID";
    private static final String bindFacebookNameKey = "BindFacebookName";
    private static final String callbackCallerWholePhoneNumKey = "callbackCallerWholePhoneNum";
    private static final String dataTransferWebUrl = "dataTransferWebUrl";
    private static final String deviceCountsKey = "DeviceCounts";
    private static final String deviceModelKey = "DeviceModel";
    private static final String deviceNameKey = "DeviceName";
    private static final String deviceOsVerKey = "DeiveOSVer";
    private static final String deviceOtherNamesKey = "DeviceOtherNames";
    private static final String deviceServiceProvider = "servicePorivider";
    private static final String elraniaIdKey = "ElraniaID";
    private static final String downloadId = "downloadId";
    private static final String emailFirstShowBindTime = "emailFirstShowBindTime";
    private static final String emailSecondShowBindTime = "emailSecondShowBindTime";
    private static final String facebookLogout = "facebook_logout";
    private static final String flagOfSentActivedMsgToFollowersKey = "FlagOfSentActivedMsgToFollowers";
    private static final String flagOfSentEmailActivedMsgToFollowersKey = "FlagOfSentEmailActivedMsgToFollowersKey";
    private static final String flagOfSentFacebookActivedMsgToUsersKey = "FlagOfSentFacebookActivedMsgToUsersKey";
    private static final String flagOfSentSecondActivedMsgToFollowersKey = "FlagOfSentSecondActivedMsgToFollowersKey";
    private static final String histroyFirstShowBindTime = "histroyFirstShowBindTime";
    private static final String histroySecondShowBindTime = "histroySecondShowBindTime";
    private static final String introducingElraniaOutCallKey = "introducingElraniaOutCall";
    private static final String ip2CountryCodeKey = "ip2CtryCd";
    private static final String isActivateDevicesDialogActionDoneKey = "IsActivateDevicesDialogActionDone";
    private static final String isActivatedKey = "isActivated";
    private static final String isAllAnonymous = "isAllAnonymous";
    private static final String isAllFacebookFriendUploaded = "isAllFacebookFriendUploaded";
    private static final String isAllowedAddressBook = "isAllowedAddressBook";
    private static final String isDataTransferCompleted = "isDataTransferCompleted";
    private static final String isDataTransferedToOtherApp = "isDataTransferedToOtherApp";
    private static final String isFacebookEmailBindedKey = "isFbEmailBindedKey";
    private static final String isFirstCall = "isFirstCall";
    private static final String isFirstTimeSwitch = "IsFirstTimeSwitch";
    private static final String isHistroyBindNeedToShow = "isHistroyBindNeedToShow";
    private static final String isMessageSetupPasswordNeedToShow = "isMessageSetupPasswordNeedToShow";
    private static final String isNeedDataTransfer = "isNeedDataTransfer";
    private static final String isNeedShowPostCallTestDialogKey = "isNeedShowPostCallTestDialogKey";
    private static final String isNeedUpgrade = "isNeedUpgrade";
    private static final String isNewUser = "isNewUser";
    private static final String isShowedSendLoveDialog = "isShowedSendLoveDialog";
    private static final String islocationTipFirst = "isLocationTipFirst";
    private static final String lastAppVersionKey = "lastAppVer";
    private static final String localFollowListVersionKey = "localFollowListVersion";
    private static final String localFriendVersionCodeKey = "LocalFriendVersionCode";
    private static final String localProfileVersionCodeKey = "LocalProfileVersionCode";
    private static final String loginLastTimeKey = "LoginLastTime";
    private static final String loginTimeKey = "LoginTime";
    /**
     * ReadLocalPropties loads this into setInviteTotal, and the same value then decides
     * setFirstOpen there, so the two reads are coupled.
     */
    static final String mCallSettingType = "callSettingType";
    static final String mCalleridChina = "calleridChina";
    static final String mCalleridChinaPostSecretrayTimes = "calleridChinaPostSecretaryTimes";
    static final String mCalleridIsFirstApplyPrivatenumber = "calleridIsFirstApplyPrivatenumber";
    /**
     * Used as a key both in the plain file and in the secure store. ReadLocalPropties copies the
     * plain value into the secure store when the secure one comes back empty.
     */
    static final String mCalleridPhonenumber = "calleridPhonenumber";
    /**
     * One editor shared by every write in this class. checkEditorNotNull creates it on first need
     * and never replaces it, so a group of puts followed by one apply reaches the file as a single
     * change.
     */
    private static SharedPreferences.Editor mEditor;
    private static final String mFeeTypeKey = "feetypekey";
    private static final String mIsClickedFacebookPost = "facebook_post";
    private static final String mIsClickedWeixinPost = "wexin_post";
    static final String mIsFirstClickCallerid = "isFirstClickCallerid";
    private static final String mLastPostFacebookTime = "lastPostFacebookTime";
    private static final String mLastPostWeixinTime = "lastPostWeixinTime";
    /**
     * Stored under the short key isNeedShow. ReadLocalPropties reads it into setRegistered, and
     * SaveIsNeedShowClose writes it back from isRegistered.
     */
    private static final String mNeedShowCloseButtonOfCallQualityFeedback = "isNeedShow";
    /**
     * Handle to the local_info preferences, set by init or on first use by
     * checkPreferencesNotNull. Every read and the shared editor come from it.
     */
    private static SharedPreferences mPreferences;
    private static final String m_autoInviteFailedUrlKey = "m_autoInviteFailedUrlKey";
    private static final String m_isInputMyNameKey = "m_isInputMyNameKey";
    private static final String mainAreaCodeKey = "MainAreaCode";
    private static final String mainCountryCodeKey = "MainCountryCode";
    private static final String mainLocalNumLenKey = "MainLocalNumLen";
    private static final String mainWholePhoneNumKey = "MainWholePhoneNum";
    private static final String messageFirstShowSetupPasswordTime = "messageFirstShowSetupPasswordTime";
    private static final String messageSecondShowSetupPasswordTime = "messageSecondShowSetupPasswordTime";
    private static final String myAdEarnBalanceKey = "MyAdEarnBalanceKey";
    private static final String myAdEarnBalanceLastKey = "MyAdEarnBalanceLastKey";
    private static final String myBalanceKey = "MyBalanceKey";
    private static final String myCreditExchangeRatioKey = "MyCreditExchangeRatioKey";
    private static final String myGiftBalanceKey = "MyGiftBalanceKey";
    private static final String newUserFirstLoginTimeKey = "newUserFirstLoginTime";
    private static final String popChatCallKey = "PopChatCall";
    private static final String popChatKey = "PopChat";
    private static final String popChatMenuKey = "PopChatMenu";
    private static final String popChatMoreKey = "PopChatMore";
    private static final String popChatPushKey = "PopChatPush";
    private static final String popCreateGroupKey = "PopCreateGroup";
    private static final String popGroupCallOwnerKey = "PopGroupCallOwner";
    private static final String popGroupCallOwnerShowKey = "PopGroupCallOwnerShow";
    private static final String popWelcomeEmailFacebookKey = "PopWelcomeEmailFacebookShow";
    private static final String popWelcomeKey = "PopWelcomeShow";
    private static final String popWelcomePhoneKey = "PopWelcomePhoneShow";
    private static final String remoteVersionCode = "remoteVersionCode";
    private static final String requireGP = "requireGP";
    private static final String secondAreaCodeKey = "SecondAreaCode";
    private static final String secondCountryCodeKey = "SecondCountryCode";
    private static final String secondLocalNumLenKey = "SecondLocalNumLen";
    private static final String secondWholePhoneNumKey = "SecondWholePhoneNum";
    private static final String sentFacebookTimes = "send_facebook_times";
    private static final String takenActionOnAskUploadSystemContactsKey = "takenActionOnAskUpload";
    private static final String unverifiedEmailKey = "unverifiedEmail";
    private static final String unverifiedEmailNotifyTimesKey = "unverifiedEmailNotifyTimes";
    private static final String unverifiedPhoneNumberKey = "unverifiedPhone";
    private static final String upgradeMessage = "upgradeMessage";
    private static final String upgradeTitle = "upgradeTitle";
    private static final String upgradeUrl = "upgradeUrl";
    private static final String userIdKey = "UserID";

    /**
     * Loads the locally stored profile values into the app info.
     */
    public static void ReadLocalPropties() {
        // Without a preferences handle nothing is loaded, and DtAppInfo keeps whatever values it
        // already held.
        if (!checkPreferencesNotNull())
            return;

        // Each line pairs one stored key with one DtAppInfo setter. SaveLocalProptiesForActivation
        // and the other Save methods write the same keys from the matching getters, so a pairing
        // changed here must be changed there too. Absent text keys read as "".
        DtAppInfo.getInstance().setCurrentCountry(mPreferences.getString(deviceServiceProvider, ""));
        DtAppInfo.getInstance().setPhoneTemp(mPreferences.getString(deviceOsVerKey, ""));
        DtAppInfo.getInstance().setVerifiedEmail(mPreferences.getString(deviceModelKey, ""));
        DtAppInfo.getInstance().setShareText(mPreferences.getString(deviceNameKey, ""));
        // User and Elrania ids are kept as strings and default to "0", not "", when no activation
        // has been saved.
        DtAppInfo.getInstance().setUserId2(mPreferences.getString(userIdKey, "0"));
        DtAppInfo.getInstance().setElraniaId(mPreferences.getString(elraniaIdKey, "0"));

        // Defaults apply only to keys that were never written: "CN" for the ISO code, 86 for the
        // country code, and 0 for the area code and the local number length.
        DtAppInfo.getInstance().setLastEvent(mPreferences.getString(activateCountryIsoCodeKey, "CN"));
        // Country codes and number lengths are stored as int and narrowed to short here. A stored
        // value above 32767 would wrap to a negative short, so writers must keep them within short
        // range.
        DtAppInfo.getInstance().setBluetoothState((short) mPreferences.getInt(activateCountryCodeKey, 86));
        DtAppInfo.getInstance().setPendingIndex(mPreferences.getInt(activateAreaCodeKey, 0));
        DtAppInfo.getInstance().setStatusCode((short) mPreferences.getInt(activateLocalNumLenKey, 0));
        DtAppInfo.getInstance().setDeviceName(mPreferences.getString(activateWholePhoneNumKey, ""));
        // The main-number block below mirrors SaveLocalProptiesForLinkMainPhone key for key, and
        // the second-number block after it mirrors SaveLocalProptiesForLinkSecondPhone.
        DtAppInfo.getInstance().setRingState((short) mPreferences.getInt(mainCountryCodeKey, 0));
        DtAppInfo.getInstance().setPollIndex(mPreferences.getInt(mainAreaCodeKey, 0));
        DtAppInfo.getInstance().setAdStateValue((short) mPreferences.getInt(mainLocalNumLenKey, 0));
        DtAppInfo.getInstance().setPendingAdInfoValue(mPreferences.getString(mainWholePhoneNumKey, ""));
        DtAppInfo.getInstance().setFlagOne((short) mPreferences.getInt(secondCountryCodeKey, 0));
        DtAppInfo.getInstance().setIntervalIndex(mPreferences.getInt(secondAreaCodeKey, 0));
        DtAppInfo.getInstance().setAdStatus((short) mPreferences.getInt(secondLocalNumLenKey, 0));
        DtAppInfo.getInstance().setAdwordsCampaign(mPreferences.getString(secondWholePhoneNumKey, ""));

        // The activated flag defaults to false, and both login times default to 0L. SaveLoginTime
        // and SaveLoginLastTime write the two times from their arguments without touching
        // DtAppInfo.
        DtAppInfo.getInstance().setConnected(mPreferences.getBoolean(isActivatedKey, false));
        DtAppInfo.getInstance().setLastCallTime(mPreferences.getLong(loginTimeKey, 0L));
        DtAppInfo.getInstance().setLastSetupPrompt(mPreferences.getLong(loginLastTimeKey, 0L));
        DtAppInfo.getInstance().setMatched(mPreferences.getBoolean(isNeedShowPostCallTestDialogKey, true));
        // The friend-list version defaults to -1, not 0, so a stored version of 0 can be told
        // apart from a version that was never saved.
        DtAppInfo.getInstance().setNotifyCountEx(mPreferences.getInt(localFriendVersionCodeKey, -1));
        DtAppInfo.getInstance().setAdInvokeCount(mPreferences.getInt(localProfileVersionCodeKey, 0));

        // The Facebook activation id, name and email are written back only by
        // SaveLocalProptiesForActivation, from getPendingEmail, getInviteUrlFormat and
        // getNextMessage.
        DtAppInfo.getInstance().setPendingEmail(mPreferences.getString(activateFacebookIdKey, ""));
        DtAppInfo.getInstance().setInviteUrlFormat(mPreferences.getString(activateFacebookNameKey, ""));
        DtAppInfo.getInstance().setNextMessage(mPreferences.getString(activatedFacebookEmailKey, ""));
        // Bind id and name are written both by SaveLocalProptiesForActivation, from
        // getLastSearchTerm and getDialInUrl, and by SaveFacebookBindInfo, from its arguments.
        DtAppInfo.getInstance().setLastSearchTerm(mPreferences.getString(bindFacebookIdKey, ""));
        DtAppInfo.getInstance().setDialInUrl(mPreferences.getString(bindFacebookNameKey, ""));

        // The activate pair comes from SaveLocalProptiesForActivation. The bind pair is also
        // written by SaveWeChatBindInfo through SPUtils, and this method reads it back through
        // mPreferences from the same file name.
        DtAppInfo.getInstance().setLastMessage(mPreferences.getString(ACTIVATE_WECHAT_ID_KEY, ""));
        DtAppInfo.getInstance().setRecentCallNumber(mPreferences.getString(ACTIVATE_WECHAT_NAME_KEY, ""));
        DtAppInfo.getInstance().setShareUrl(mPreferences.getString(BIND_WECHAT_ID_KEY, ""));
        DtAppInfo.getInstance().setVerifiedPhone(mPreferences.getString(BIND_WECHAT_NAME_KEY, ""));
        // Written by SaveisAllFacebookFriendUploaded and SaveIP2CountryCode, both of which take
        // their value as an argument and leave DtAppInfo unchanged.
        DtAppInfo.getInstance().setOnline(mPreferences.getBoolean(isAllFacebookFriendUploaded, false));
        DtAppInfo.getInstance().setLastCountry(mPreferences.getString(ip2CountryCodeKey, ""));
        // activateTypeKey defaults to 1. SaveDeviceOtherNames and SaveLocalProptiesForActivation
        // both write it from getCallStatus.
        DtAppInfo.getInstance().setCallStatus(mPreferences.getInt(activateTypeKey, 1));
        DtAppInfo.getInstance().setCallbackRegion(mPreferences.getString(deviceOtherNamesKey, ""));
        DtAppInfo.getInstance().setRetryLimit(mPreferences.getInt(deviceCountsKey, 0));

        // SaveDeviceButtonAction writes the first key from getChatCount, and
        // SaveIsActivateDevicesDialogActionDone writes the second from isInBlock.
        DtAppInfo.getInstance().setChatCount(mPreferences.getInt(activateDevicesButtonAction, 0));
        DtAppInfo.getInstance().setInBlock(mPreferences.getBoolean(isActivateDevicesDialogActionDoneKey, false));

        // These notification flags are written only by the SaveFlagOfSent methods, each of which
        // takes the boolean as an argument.
        DtAppInfo.getInstance().setBindingFlag(mPreferences.getBoolean(flagOfSentActivedMsgToFollowersKey, false));
        DtAppInfo.getInstance().setDinRecommended(mPreferences.getBoolean(flagOfSentEmailActivedMsgToFollowersKey, false));
        DtAppInfo.getInstance().setFlagClose(mPreferences.getBoolean(flagOfSentFacebookActivedMsgToUsersKey, false));
        DtAppInfo.getInstance().setRegisteredEnabled(mPreferences.getBoolean(flagOfSentSecondActivedMsgToFollowersKey, false));
        DtAppInfo.getInstance().setNotifyEnabled(mPreferences.getBoolean(FLAG_OF_SENT_FIRSTt_NUMBER_CHANGED_TO_FOLLOWER_KEY, false));
        // Defaults to true. SaveIntroducingElraniaOutCall only ever writes false, and no method
        // here writes true, so only ToDeactive's clear brings back the default.
        DtAppInfo.getInstance().setCallFinished(mPreferences.getBoolean(introducingElraniaOutCallKey, true));

        // Each counter defaults to 0 and has its own SaveForPop method, which writes the DtAppInfo
        // getter paired with the setter used here.
        DtAppInfo.getInstance().setNetType(mPreferences.getInt(popChatKey, 0));
        DtAppInfo.getInstance().setAdCount(mPreferences.getInt(popChatPushKey, 0));
        DtAppInfo.getInstance().setNotifyCount(mPreferences.getInt(popChatCallKey, 0));
        DtAppInfo.getInstance().setCallCount(mPreferences.getInt(popChatMoreKey, 0));
        DtAppInfo.getInstance().setMissedCount(mPreferences.getInt(popChatMenuKey, 0));
        DtAppInfo.getInstance().setRetryCount(mPreferences.getInt(popCreateGroupKey, 0));
        DtAppInfo.getInstance().setMaxRetry(mPreferences.getInt(popGroupCallOwnerKey, 0));
        DtAppInfo.getInstance().setTotalCount(mPreferences.getInt(popGroupCallOwnerShowKey, 0));
        DtAppInfo.getInstance().setSentCount(mPreferences.getInt(popWelcomeKey, 0));
        DtAppInfo.getInstance().setMutedCount(mPreferences.getInt(popWelcomePhoneKey, 0));
        DtAppInfo.getInstance().setQueuedCount(mPreferences.getInt(popWelcomeEmailFacebookKey, 0));
        // Written by SaveAllowedAddressBook, SaveTakenActionOnAskUploadSystemContacts and
        // SaveLocalFollowListVersion, all from arguments rather than from DtAppInfo.
        DtAppInfo.getInstance().setHasNewMessage(mPreferences.getBoolean(isAllowedAddressBook, false));
        DtAppInfo.getInstance().setDownloaded(mPreferences.getBoolean(takenActionOnAskUploadSystemContactsKey, false));
        DtAppInfo.getInstance().setSmsCount(mPreferences.getInt(localFollowListVersionKey, 0));

        // The unverified values, the device id and the email-bound flag are written from arguments
        // by saveUnverifiedPhoneNumber, saveUnverifiedEmail, saveActivatedDeviceId and
        // saveIsFacebookEmailBinded.
        DtAppInfo.getInstance().setUnverifiedPhoneValue(mPreferences.getString(unverifiedPhoneNumberKey, ""));
        DtAppInfo.getInstance().setUnverifiedEmail(mPreferences.getString(unverifiedEmailKey, ""));
        DtAppInfo.getInstance().setInviteSender(mPreferences.getString(activatedDeviceIdKey, ""));
        // saveActivatedEmail writes the email from its argument. It writes the name only when
        // getCampaignId is non-empty, so an older stored name can outlive a new email.
        DtAppInfo.getInstance().setAdwordsInfo(mPreferences.getString(activatedEmailKey, ""));
        DtAppInfo.getInstance().setCampaignId(mPreferences.getString(activatedEmailNameKey, ""));
        DtAppInfo.getInstance().setEnabledFlag(mPreferences.getBoolean(isFacebookEmailBindedKey, false));

        // Chat-setting defaults are position -1, an empty path, font size 0.0f and mode 0.
        // SaveAllSettingForChat writes all four together.
        DtAppInfo.getInstance().setPendingCallState(mPreferences.getInt(allSettingBgPositionKey, -1));
        DtAppInfo.getInstance().setDownloadUrl(mPreferences.getString(allSettingBgPathKey, ""));
        DtAppInfo.getInstance().setSpeed(mPreferences.getFloat(allSettingFontSizeKey, 0.0f));
        DtAppInfo.getInstance().setStepIndex(mPreferences.getInt(allSettingLandscapingKey, 0));

        DtAppInfo.getInstance().setAppVersion(mPreferences.getString(lastAppVersionKey, ""));
        // Balances default to 0.0f. saveMyBalanceInfo writes balance, gift and ad-earn balance
        // with the ratio in one apply, and saveMyAdEarnBalanceLast writes the last ad-earn value
        // alone.
        DtAppInfo.getInstance().setFontScale(mPreferences.getFloat(myBalanceKey, 0.0f));
        DtAppInfo.getInstance().setRatio(mPreferences.getFloat(myGiftBalanceKey, 0.0f));

        DtAppInfo.getInstance().setWidthRatio(mPreferences.getFloat(myAdEarnBalanceKey, 0.0f));
        DtAppInfo.getInstance().setScaleY(mPreferences.getFloat(myAdEarnBalanceLastKey, 0.0f));
        // The exchange ratio defaults to Float.MAX_VALUE rather than 0 when no balance info has
        // been saved.
        DtAppInfo.getInstance().setDensity(mPreferences.getFloat(myCreditExchangeRatioKey, Float.MAX_VALUE));

        // SaveIsInputMyName writes the first key from isAdAllowed, and SaveAutoInviteUrl writes
        // the second from getInviteText.
        DtAppInfo.getInstance().setAdAllowed(mPreferences.getBoolean(m_isInputMyNameKey, false));
        DtAppInfo.getInstance().setInviteText(mPreferences.getString(m_autoInviteFailedUrlKey, ""));

        // These three are exactly the values saveGiftTimeAndUserIDs writes in one apply.
        // saveCanRecording writes IsCanRecordingKey on its own.
        DtAppInfo.getInstance().setLastCallStamp(mPreferences.getLong(GiftTimeKey, 0L));
        DtAppInfo.getInstance().setPollCount(mPreferences.getInt(GiftTimesOneDayKey, 0));
        DtAppInfo.getInstance().setRemark(mPreferences.getString(GiftUserIDsKey, ""));
        DtAppInfo.getInstance().setForceLogin(mPreferences.getBoolean(IsCanRecordingKey, false));

        // Private-phone values go to PrivatePhoneNumberManager and PrivatePhoneDataManager instead
        // of DtAppInfo. savePrivatePhoneInfo stores the expiry as a long already truncated from a
        // double.
        PrivatePhoneNumberManager.getInstance().setProcessing(mPreferences.getBoolean(IsShowedPrivatePhoneGetDialogForCallEndKey, false));
        PrivatePhoneDataManager.getInstance().setPhoneNumber(mPreferences.getString(PrivatePhoneCouponKey, ""));
        PrivatePhoneDataManager.getInstance().setCost(mPreferences.getLong(PrivatePhoneCouponExpireTimeKey, 0L));
        PrivatePhoneDataManager.getInstance().setFreeChance(mPreferences.getInt(PrivatePhoneFreeChanceKey, 0));

        // SaveFeeType writes the first key from getCopyCount, and SaveIsNeedShowClose writes the
        // second from isRegistered.
        DtAppInfo.getInstance().setCopyCount(mPreferences.getInt(mFeeTypeKey, 0));
        DtAppInfo.getInstance().setRegistered(mPreferences.getBoolean(mNeedShowCloseButtonOfCallQualityFeedback, false));

        // SaveLastPostWeixinTime and SaveLastPostFacebookTime write these times back from
        // getLastAdLoad and getLastSendTime.
        DtAppInfo.getInstance().setLastAdLoad(mPreferences.getLong(mLastPostWeixinTime, 0L));
        DtAppInfo.getInstance().setLastSendTime(mPreferences.getLong(mLastPostFacebookTime, 0L));
        // The post id defaults to the literal text "post_id", not "". saveLastFacebookPostId
        // writes it from getInviteLink.
        DtAppInfo.getInstance().setInviteLink(mPreferences.getString(LAST_FACEBOOK_POSTID, "post_id"));

        // These are booleans even though their writers are named SaveIsClickedWeixinPostTime and
        // SaveIsClickedFacebookPostTime; they write from isAdSent and isPendingCheck.
        DtAppInfo.getInstance().setAdSent(mPreferences.getBoolean(mIsClickedWeixinPost, false));
        DtAppInfo.getInstance().setPendingCheck(mPreferences.getBoolean(mIsClickedFacebookPost, false));

        // readDialInNumberInfo rebuilds the dial-in info as a new DTDialInNumberInfo instead of
        // setting fields here.
        readDialInNumberInfo();

        // SaveSentFacebookTimes writes the count from getChosenFlow, and SaveFacebookLogout writes
        // the flag from isBindShowNeeded. The flag defaults to true.
        DtAppInfo.getInstance().setChosenFlow(mPreferences.getInt(sentFacebookTimes, 0));
        DtAppInfo.getInstance().setBindShowNeeded(mPreferences.getBoolean(facebookLogout, true));
        // Both recommend flags default to true, and saveNeedShowDinRecommendNoMore and
        // saveNeedShowCallbackRecommendNoMore only write false. The DIN key feeds
        // setCallbackRecommended and the CALLBACK key feeds setDialEnabled, as written.
        DtAppInfo.getInstance().setCallbackRecommended(mPreferences.getBoolean(NEED_SHOW_DIN_RECOMMEND, true));
        DtAppInfo.getInstance().setDialEnabled(mPreferences.getBoolean(NEED_SHOW_CALLBACK_RECOMMEND, true));

        // Must run before setFirstOpen below, which derives its value from getInviteTotal.
        DtAppInfo.getInstance().setInviteTotal(mPreferences.getInt(mCallSettingType, 0));
        // migrate the caller id number from plain preferences into the secure store
        String callerIdPhoneNumber = SharedPreferencesUtilForLocalSecurity.getSecurityValue(mCalleridPhonenumber);
        // Migration runs only when the secure store returns an empty string. The plain value,
        // which may also be empty, is then written to the secure store and used. The plain key is
        // left in place.
        if (callerIdPhoneNumber.isEmpty()) {
            callerIdPhoneNumber = mPreferences.getString(mCalleridPhonenumber, "");
            SharedPreferencesUtilForLocalSecurity.saveSecurityNameValuePair(mCalleridPhonenumber, callerIdPhoneNumber);
        }
        // The caller-id number ends up in setAppVersionCode. SaveCalleridPhoneNumber writes it
        // back from getAppVersionCode to the secure store only.
        DtAppInfo.getInstance().setAppVersionCode(callerIdPhoneNumber);
        DtAppInfo.getInstance().setUnlocked(mPreferences.getBoolean(mCalleridChina, false));
        DtAppInfo.getInstance().setAdBlocked(mPreferences.getBoolean(mIsFirstClickCallerid, true));
        // Not stored: true exactly when the call setting type read above is 0, which includes the
        // default for a key that was never written.
        DtAppInfo.getInstance().setFirstOpen(DtAppInfo.getInstance().getInviteTotal() == 0);
        DtAppInfo.getInstance().setNotifyRequestCount(mPreferences.getInt(mCalleridChinaPostSecretrayTimes, 0));
        // SaveCalleridChina, SaveIsFirstClickCallerid, SaveCalleridChinaPostSecretaryTimes and
        // SaveCalleridIsFirstApplyPrivatenumber write these values from the matching getters. Two
        // of the flags default to true.
        DtAppInfo.getInstance().setSynced(mPreferences.getBoolean(mCalleridIsFirstApplyPrivatenumber, true));

        // The contacts flag is written from isSubscribedValue by
        // saveUploadContactsDataCompletedFalg. The SIM and Facebook flags come from isTeamUser and
        // isSessionActive.
        DtAppInfo.getInstance().setSubscribed(mPreferences.getBoolean(UPLOAD_CONTACTS_DATA_COMPLETED_FLAG, false));
        DtAppInfo.getInstance().setTeamUser(mPreferences.getBoolean(UPLOAD_SIM_DATA_COMPLETED_FLAG, false));
        DtAppInfo.getInstance().setSessionActive(mPreferences.getBoolean(UPLOAD_FACEBOOK_DATA_COMPLETED_FLAG, false));
        // saveUploadPackageInfoTime writes this as a long from its argument and leaves DtAppInfo
        // unchanged.
        DtAppInfo.getInstance().setLastBindAttempt(mPreferences.getLong(UPLOAD_PACKAGE_INFO_LAST_TIME, 0L));

        // The ad, config and offerwall version codes are ints, and their keys are package-private.
        // SaveLastAdVerCode, SaveLastCountryCode and the offerwall Save methods write them from
        // the same DtAppInfo fields.
        DtAppInfo.getInstance().setContactCount(mPreferences.getInt(LAST_AD_VERSION_CODE, 0));
        DtAppInfo.getInstance().setSmsSendCount(mPreferences.getInt(LAST_CONFIG_VERION_CODE, 0));
        DtAppInfo.getInstance().setInviteCodeValue(mPreferences.getString(LAST_COUNTY_CODE, ""));
        DtAppInfo.getInstance().setPartnerId(mPreferences.getString(LAST_OFFERWALL_COUNTRY_CODE, ""));
        DtAppInfo.getInstance().setPendingCallCount(mPreferences.getInt(LAST_OFFERWALL_AD_VERSION_CODE, 0));

        // Both credit flags are written from arguments, by savePurchased1000Credits and
        // saveGotCreditsThroughSuperOfferwall.
        DtAppInfo.getInstance().setReadyPending(mPreferences.getBoolean(PURCHASED_1000_CREDITS, false));

        DtAppInfo.getInstance().setRecordSent(mPreferences.getBoolean(GOT_CREDITS_THROUGH_SUPEROFFERWALL, false));

        // The server country code defaults to 0 here, while getCountryCodeFromServer reads the
        // same key with a default of 1.
        DtAppInfo.getInstance().setFlagCount(mPreferences.getInt(COUNTRY_CODE_FROM_SERVER, 0));
        DtAppInfo.getInstance().setInviteCache(mPreferences.getString(ISO_COUNTRY_CODE_FROM_SERVER, ""));
        // Both call counts are stored as longs, by saveIncomingInboundCallNum and
        // saveOutboundCallNum.
        DtAppInfo.getInstance().setLastSyncTimestampValue(mPreferences.getLong(INCOMING_INBOUND_CALL_NUM, 0L));
        DtAppInfo.getInstance().setLastAdPollTime(mPreferences.getLong(OUTBOUNDCALL_NUM, 0L));

        // saveCallerIdPrimary writes the first key from isAdsLoaded, and saveCurrentPrimaryNumber
        // writes the second from getCallerId.
        DtAppInfo.getInstance().setAdsLoaded(mPreferences.getBoolean(CALLERID_SETTING_PRIMARY, false));
        DtAppInfo.getInstance().setCallerId(mPreferences.getString(CURRENT_PRIMARY_NUMBER, ""));

        DtAppInfo.getInstance().setSignedIn(mPreferences.getBoolean(FACEBOOK_FRIENDS_DOWNLOADED, false));

        // The number comes from saveGoogleVoiceNumber, which uses getAdRecordId. The info comes
        // from saveGoogleVoiceNumberInfo, which uses getCountryCode, a getter that is not the
        // mirror of setLastCountryCode.
        DtAppInfo.getInstance().setAdRecordId(mPreferences.getString(CURRENT_GOOGLE_VOICE_NUMBER, ""));
        DtAppInfo.getInstance().setLastCountryCode(mPreferences.getString(GOOGLE_VOICE_NUMBER_INFO, ""));
        DtAppInfo.getInstance().setAudible(mPreferences.getBoolean(IS_SHOWED_PORT_SUCCEED, false));

        // setSetedGoogleVoicePrimary writes the first flag from isAutoLogin. The PSTN flags and
        // query times are written from arguments by their save methods.
        DtAppInfo.getInstance().setAutoLogin(mPreferences.getBoolean(IS_SETED_GOOGLE_VOICE_PRIMARY, false));
        DtAppInfo.getInstance().setLogin(mPreferences.getBoolean(IS_PSTN_CALLED_ONE_MINUTE_DURATION, false));
        DtAppInfo.getInstance().setNotify(mPreferences.getBoolean(IS_SERVER_MADE_PSTN_CALL, false));
        DtAppInfo.getInstance().setAuthorized(mPreferences.getBoolean(IS_SERVER_PURCHASED_CREDITS, false));
        DtAppInfo.getInstance().setLastPollInterval(mPreferences.getLong(QUERY_LAST_TIME_FOR_PSTN_CALL, 0L));
        DtAppInfo.getInstance().setLastRegistrationTime(mPreferences.getLong(QUERY_LAST_TIME_FOR_PURCHASED_CREDITS, 0L));

        // The first flag defaults to false and the second to true. SaveIsEarnCreditByAD and
        // SaveIsFirstGoIntoGetCreditView write them from arguments.
        DtAppInfo.getInstance().setActivated(mPreferences.getBoolean(IS_EARN_CREDIT_BY_AD, false));
        DtAppInfo.getInstance().setLoggedIn(mPreferences.getBoolean(IS_FIRST_GO_INTO_GET_CREDIT_VIEW, true));

        // SaveClickedCheckInIconTime and SaveCheckedInSuccessTime write these times from arguments
        // without updating DtAppInfo.
        DtAppInfo.getInstance().setFirstLaunchTime(mPreferences.getLong(CLICKED_CHECK_IN_ICON_TIME, 0L));
        DtAppInfo.getInstance().setLastAppTime(mPreferences.getLong(CHECKED_IN_SUCCESS_TIME, 0L));

        // saveNewOfferPushShowTime and saveNewOfferDialogShowTimeInApp write these back from
        // getSessionStartTime and getLastPollTimeValue.
        DtAppInfo.getInstance().setSessionStartTime(mPreferences.getLong(NEW_OFFER_PUSH_SHOW_TIME, 0L));
        DtAppInfo.getInstance().setLastPollTimeValue(mPreferences.getLong(NEW_OFFER_DIALOG_SHOWTIME_INAPP, 0L));

        // Defaults to true until SaveIsNeedShowCallTestForPlaceCallDialog stores another value.
        DtAppInfo.getInstance().setGetInviteConfig(mPreferences.getBoolean(NEED_SHOW_CALL_TEST_FOR_PLACE_CALL_DIALOG, true));

        // Both report-quality times are written from arguments by their own Save methods.
        DtAppInfo.getInstance().setInviteLastTime(mPreferences.getLong(LAST_SHOW_REPORT_CALL_QUALITY_DIALOG_TIME, 0L));
        DtAppInfo.getInstance().setLastInviteSent(mPreferences.getLong(LAST_FREE_CALL_REPORT_QUALITY_DIALOG_TIME, 0L));

        // getLastMsgReceiverTab reads the same key later, and saveLastMsgReceiverTab writes it
        // without updating DtAppInfo.
        DtAppInfo.getInstance().setOwnerType(mPreferences.getInt(LAST_MSG_RECEIVER_TAB, 0));

        // saveHasSentSms and saveHasSentAppToAppMessage write the first two from isFirstLaunch and
        // isConsent. saveHasEnteredMsgTab writes true for the third without changing DtAppInfo.
        DtAppInfo.getInstance().setFirstLaunch(mPreferences.getBoolean(HAS_SENT_SMS, false));
        DtAppInfo.getInstance().setConsent(mPreferences.getBoolean(HAS_SENT_APP_TO_APP_MESSAGE, false));
        DtAppInfo.getInstance().setReported(mPreferences.getBoolean(HAS_ENTERED_MSG_TAB, false));

        // saveInivteParam writes the invite text from getInviteTextAlt, and
        // saveLoginDefaultCallidFlag writes the flag from its argument.
        DtAppInfo.getInstance().setInviteTextAlt(mPreferences.getString(INVITE_PARAM, ""));
        DtAppInfo.getInstance().setFlagDone(mPreferences.getBoolean(LOGIN_DEFAULT_CALLID_FLAG, false));

        // The notify count is written by saveNotifyTimes and by both combined notify-and-show-time
        // methods.
        DtAppInfo.getInstance().setNotifyTimes(mPreferences.getInt(unverifiedEmailNotifyTimesKey, 0));

        // saveActivatedDeviceTime writes this long from its argument.
        DtAppInfo.getInstance().setStartTime(mPreferences.getLong(activatedDeviceTimeKey, 0L));

        // Defaults to true. SaveFirstCall writes it from isEnabled.
        DtAppInfo.getInstance().setEnabled(mPreferences.getBoolean(isFirstCall, true));

        // The history show times and the need-to-show flag, which defaults to true, come from the
        // SaveHistroy methods. RequireGP and the email show times have their own writers.
        DtAppInfo.getInstance().setActivateTime(mPreferences.getLong(histroyFirstShowBindTime, 0L));
        DtAppInfo.getInstance().setBindTime(mPreferences.getLong(histroySecondShowBindTime, 0L));
        DtAppInfo.getInstance().setShowBindNotice(mPreferences.getBoolean(isHistroyBindNeedToShow, true));
        DtAppInfo.getInstance().setRetryIndex(mPreferences.getInt(requireGP, 0));
        DtAppInfo.getInstance().setLastSyncTime(mPreferences.getLong(emailFirstShowBindTime, 0L));
        DtAppInfo.getInstance().setLastUpdate(mPreferences.getLong(emailSecondShowBindTime, 0L));

        // Upgrade prompt data: flag, URL, remote version code, title and message. Each has its own
        // Save method reading the paired DtAppInfo getter.
        DtAppInfo.getInstance().setAdReportSent(mPreferences.getBoolean(isNeedUpgrade, false));
        DtAppInfo.getInstance().setCampaignDetail(mPreferences.getString(upgradeUrl, ""));
        DtAppInfo.getInstance().setBindAttempt(mPreferences.getInt(remoteVersionCode, 0));
        DtAppInfo.getInstance().setCampaignSource(mPreferences.getString(upgradeTitle, ""));
        DtAppInfo.getInstance().setAdwordsLink(mPreferences.getString(upgradeMessage, ""));

        // ReadLocalPropties reads these keys as long and string, so SaveDownloadId and
        // SaveInstallPath must store those same types.
        DtAppInfo.getInstance().setLastBindTime(mPreferences.getLong(downloadId, 0L));

        DtAppInfo.getInstance().setLastCallerIdValue(mPreferences.getString(appInstallPath, ""));

        // The two transfer flags are saved with the WithApply boolean overload, and the URL and
        // need flag with saveNameValuePair. All four come back here.
        DtAppInfo.getInstance().setTransferredToApp(mPreferences.getBoolean(isDataTransferedToOtherApp, false));
        DtAppInfo.getInstance().setDataTransferred(mPreferences.getBoolean(isDataTransferCompleted, false));
        DtAppInfo.getInstance().setTransferWebUrl(mPreferences.getString(dataTransferWebUrl, ""));
        DtAppInfo.getInstance().setPendingRegister(mPreferences.getBoolean(isNeedDataTransfer, false));

        // Read as a long here, while getBlockListVersion narrows the same value to int.
        DtAppInfo.getInstance().setLastAdTimestamp(mPreferences.getLong(BLOCK_LIST_VERSION, 0L));

        // setAppLastRunningDialogTime keeps this DtAppInfo value and the stored one in step after
        // startup.
        DtAppInfo.getInstance().setLastBindLimit(mPreferences.getLong(APP_LAST_RUNNING_DIALOG_TIME, 0L));
        DtAppInfo.getInstance().setAllAnonymous(mPreferences.getBoolean(isAllAnonymous, false));

        // setShowNewCallRecordingRateTip writes this flag from its argument.
        DtAppInfo.getInstance().setAdVerified(mPreferences.getBoolean(SHOW_NEW_CALLRECORDING_RATE_TIP, false));

        // The stored text is handed to PrivatePhoneNumberManager to parse. The "" default means an
        // absent key also arrives as an empty string.
        PrivatePhoneNumberManager.getInstance().parseBicsCountryList(mPreferences.getString(SUPPORT_BICS_COUNTRY_LIST, ""));

        // saveEnterSendMoney only ever stores true. The password-setup times and flag, which
        // defaults to true, come from the SaveMessage methods.
        DtAppInfo.getInstance().setUploaded(mPreferences.getBoolean(ENTER_SEND_MONEY, false));
        DtAppInfo.getInstance().setFirstShowBindTime(mPreferences.getLong(messageFirstShowSetupPasswordTime, 0L));
        DtAppInfo.getInstance().setSecondShowBindTime(mPreferences.getLong(messageSecondShowSetupPasswordTime, 0L));
        DtAppInfo.getInstance().setSetupNeedShow(mPreferences.getBoolean(isMessageSetupPasswordNeedToShow, true));
        // Defaults to true. SaveIsFirstConference writes it from isPending, and
        // setClickedConference writes HAS_CLICKED_CONFERENCE.
        DtAppInfo.getInstance().setPending(mPreferences.getBoolean(IS_FIRST_CONFERENCE, true));
        // FIRST_LOGIN_TIME, written by saveFirstLoginTime, ends up in setLastAdTime.
        DtAppInfo.getInstance().setLastAdTime(mPreferences.getLong(FIRST_LOGIN_TIME, 0L));
        DtAppInfo.getInstance().setBlockAll(mPreferences.getBoolean(HAS_CLICKED_CONFERENCE, false));
    }

    /**
     * Writes the four chat-setting values in one apply so they reach the file together. Nothing is
     * written if no editor can be created.
     */
    public static void SaveAllSettingForChat() {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(allSettingBgPositionKey, DtAppInfo.getInstance().getPendingCallState());
        mEditor.putString(allSettingBgPathKey, DtAppInfo.getInstance().getDownloadUrl());
        mEditor.putFloat(allSettingFontSizeKey, DtAppInfo.getInstance().getSpeed());
        mEditor.putInt(allSettingLandscapingKey, DtAppInfo.getInstance().getStepIndex());
        mEditor.apply();
    }

    /**
     * The argument is unboxed before saving, so it must not be null.
     */
    public static void SaveAllowedAddressBook(Boolean allowed) {
        saveNameValuePair(isAllowedAddressBook, allowed.booleanValue());
    }

    public static void SaveAutoInviteUrl() {
        saveNameValuePair(m_autoInviteFailedUrlKey, DtAppInfo.getInstance().getInviteText());
    }

    public static void SaveCallSettingType() {
        saveNameValuePair(mCallSettingType, DtAppInfo.getInstance().getInviteTotal());
    }

    /**
     * Written through SharedPreferencesUtilForLocalSecurity rather than the shared editor.
     * getCallbackCallerWholePhoneNumber reads it back the same way.
     */
    public static void SaveCallbackCallerWholePhoneNumber(String callerWholePhoneNumber) {
        SharedPreferencesUtilForLocalSecurity.saveSecurityNameValuePair(callbackCallerWholePhoneNumKey, callerWholePhoneNumber);
    }

    public static void SaveCalleridChina() {
        saveNameValuePair(mCalleridChina, DtAppInfo.getInstance().isUnlocked());
    }

    public static void SaveCalleridChinaPostSecretaryTimes() {
        saveNameValuePair(mCalleridChinaPostSecretrayTimes, DtAppInfo.getInstance().getNotifyRequestCount());
    }

    public static void SaveCalleridIsFirstApplyPrivatenumber() {
        saveNameValuePair(mCalleridIsFirstApplyPrivatenumber, DtAppInfo.getInstance().isSynced());
    }

    /**
     * Writes only to the secure store. ReadLocalPropties reads the secure value first and falls
     * back to the plain key only when it is empty.
     */
    public static void SaveCalleridPhoneNumber() {
        SharedPreferencesUtilForLocalSecurity.saveSecurityNameValuePair(mCalleridPhonenumber, DtAppInfo.getInstance().getAppVersionCode());
    }

    /**
     * Only the file is updated here; ReadLocalPropties later loads this time into setLastAppTime.
     */
    public static void SaveCheckedInSuccessTime(long time) {
        saveNameValuePair(CHECKED_IN_SUCCESS_TIME, time);
    }

    /**
     * Only the file is updated here; ReadLocalPropties later loads this time into
     * setFirstLaunchTime.
     */
    public static void SaveClickedCheckInIconTime(long time) {
        saveNameValuePair(CLICKED_CHECK_IN_ICON_TIME, time);
    }

    public static void SaveDataTransferWebUrl() {
        saveNameValuePair(dataTransferWebUrl, DtAppInfo.getInstance().getTransferWebUrl());
    }

    /**
     * The WithApply boolean overload behaves exactly like saveNameValuePair(String, boolean).
     */
    public static void SaveDataTransferedToOtherApp() {
        saveNameValuePairWithapply(isDataTransferedToOtherApp, DtAppInfo.getInstance().isTransferredToApp());
    }

    public static void SaveDeviceButtonAction() {
        saveNameValuePair(activateDevicesButtonAction, DtAppInfo.getInstance().getChatCount());
    }

    /**
     * Writes activation type, other device names and device count in one apply.
     * SaveLocalProptiesForActivation also writes the activation type, from the same getter.
     */
    public static void SaveDeviceOtherNames() {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(activateTypeKey, DtAppInfo.getInstance().getCallStatus());
        mEditor.putString(deviceOtherNamesKey, DtAppInfo.getInstance().getCallbackRegion());
        mEditor.putInt(deviceCountsKey, DtAppInfo.getInstance().getRetryLimit());
        mEditor.apply();
    }

    /**
     * ReadLocalPropties reads this key with getLong, so getLastBindTime's value must reach the
     * long overload.
     */
    public static void SaveDownloadId() {
        saveNameValuePair(downloadId, DtAppInfo.getInstance().getLastBindTime());
    }

    /**
     * saveNotifyTimesWithEmailFirstShowBindTime also writes this key, together with the notify
     * count, in a single apply.
     */
    public static void SaveEmailFirstShowBindTime() {
        saveNameValuePairWithapply(emailFirstShowBindTime, DtAppInfo.getInstance().getLastSyncTime());
    }

    public static void SaveEmailSecondShowBindTime() {
        saveNameValuePairWithapply(emailSecondShowBindTime, DtAppInfo.getInstance().getLastUpdate());
    }

    /**
     * Name and id are put and then applied once. DtAppInfo is not updated here; ReadLocalPropties
     * loads them into setDialInUrl and setLastSearchTerm.
     */
    public static void SaveFacebookBindInfo(String name, String id) {
        if (!checkEditorNotNull())
            return;

        mEditor.putString(bindFacebookNameKey, name);
        mEditor.putString(bindFacebookIdKey, id);
        mEditor.apply();
    }

    public static void SaveFacebookLogout() {
        saveNameValuePair(facebookLogout, DtAppInfo.getInstance().isBindShowNeeded());
    }

    public static void SaveFeeType() {
        saveNameValuePair(mFeeTypeKey, DtAppInfo.getInstance().getCopyCount());
    }

    public static void SaveFirstCall() {
        saveNameValuePair(isFirstCall, DtAppInfo.getInstance().isEnabled());
    }

    public static void SaveFlagOfSentActivedMsgToFollowers(boolean flag) {
        saveNameValuePair(flagOfSentActivedMsgToFollowersKey, flag);
    }

    public static void SaveFlagOfSentEmailActivedMsgToFollowersKey(boolean flag) {
        saveNameValuePair(flagOfSentEmailActivedMsgToFollowersKey, flag);
    }

    public static void SaveFlagOfSentFacebookActivedMsgToUsersKey(boolean flag) {
        saveNameValuePair(flagOfSentFacebookActivedMsgToUsersKey, flag);
    }

    public static void SaveFlagOfSentFirstNumberChangedToFollower(boolean flag) {
        saveNameValuePair(FLAG_OF_SENT_FIRSTt_NUMBER_CHANGED_TO_FOLLOWER_KEY, flag);
    }

    public static void SaveFlagOfSentSecondActivedMsgToFollowersKey(boolean flag) {
        saveNameValuePair(flagOfSentSecondActivedMsgToFollowersKey, flag);
    }

    /**
     * Each SaveForPop method writes one counter from the DtAppInfo getter whose setter
     * ReadLocalPropties filled from the same key.
     */
    public static void SaveForPopChat() {
        saveNameValuePair(popChatKey, DtAppInfo.getInstance().getNetType());
    }

    public static void SaveForPopChatCall() {
        saveNameValuePair(popChatCallKey, DtAppInfo.getInstance().getNotifyCount());
    }

    public static void SaveForPopChatMenu() {
        saveNameValuePair(popChatMenuKey, DtAppInfo.getInstance().getMissedCount());
    }

    public static void SaveForPopChatMore() {
        saveNameValuePair(popChatMoreKey, DtAppInfo.getInstance().getCallCount());
    }

    public static void SaveForPopChatPush() {
        saveNameValuePair(popChatPushKey, DtAppInfo.getInstance().getAdCount());
    }

    public static void SaveForPopGroupCallOwnerKey() {
        saveNameValuePair(popGroupCallOwnerKey, DtAppInfo.getInstance().getMaxRetry());
    }

    public static void SaveForPopGroupCallOwnerShowKey() {
        saveNameValuePair(popGroupCallOwnerShowKey, DtAppInfo.getInstance().getTotalCount());
    }

    public static void SaveForPopWelcome() {
        saveNameValuePair(popWelcomeKey, DtAppInfo.getInstance().getSentCount());
    }

    public static void SaveForPopWelcomeEmailFacebook() {
        saveNameValuePair(popWelcomeEmailFacebookKey, DtAppInfo.getInstance().getQueuedCount());
    }

    public static void SaveForPopWelcomePhone() {
        saveNameValuePair(popWelcomePhoneKey, DtAppInfo.getInstance().getMutedCount());
    }

    /**
     * Writes from isShowBindNotice. The stored value defaults to true when it is read back.
     */
    public static void SaveHistroyFirstShowBindNeedToShow() {
        saveNameValuePair(isHistroyBindNeedToShow, DtAppInfo.getInstance().isShowBindNotice());
    }

    public static void SaveHistroyFirstShowBindTime() {
        saveNameValuePair(histroyFirstShowBindTime, DtAppInfo.getInstance().getActivateTime());
    }

    public static void SaveHistroySecondShowBindTime() {
        saveNameValuePair(histroySecondShowBindTime, DtAppInfo.getInstance().getBindTime());
    }

    public static void SaveIP2CountryCode(String countryCode) {
        saveNameValuePair(ip2CountryCodeKey, countryCode);
    }

    public static void SaveInstallPath() {
        saveNameValuePair(appInstallPath, DtAppInfo.getInstance().getLastCallerIdValue());
    }

    /**
     * Always writes false. No method here writes true back, so after this call the value stays
     * false until the file is cleared.
     */
    public static void SaveIntroducingElraniaOutCall() {
        saveNameValuePair(introducingElraniaOutCallKey, false);
    }

    public static void SaveIsActivateDevicesDialogActionDone() {
        saveNameValuePair(isActivateDevicesDialogActionDoneKey, DtAppInfo.getInstance().isInBlock());
    }

    public static void SaveIsAllAnonymous() {
        saveNameValuePair(isAllAnonymous, DtAppInfo.getInstance().isAllAnonymous());
    }

    public static void SaveIsClickedFacebookPostTime() {
        saveNameValuePair(mIsClickedFacebookPost, DtAppInfo.getInstance().isPendingCheck());
    }

    public static void SaveIsClickedWeixinPostTime() {
        saveNameValuePair(mIsClickedWeixinPost, DtAppInfo.getInstance().isAdSent());
    }

    public static void SaveIsDataTransferCompleted() {
        saveNameValuePairWithapply(isDataTransferCompleted, DtAppInfo.getInstance().isDataTransferred());
    }

    /**
     * Writes from the argument only; the DtAppInfo copy loaded at startup keeps its old value
     * until the next load.
     */
    public static void SaveIsEarnCreditByAD(boolean earnCreditByAd) {
        saveNameValuePair(IS_EARN_CREDIT_BY_AD, earnCreditByAd);
    }

    public static void SaveIsFirstClickCallerid() {
        saveNameValuePair(mIsFirstClickCallerid, DtAppInfo.getInstance().isAdBlocked());
    }

    public static void SaveIsFirstConference() {
        saveNameValuePair(IS_FIRST_CONFERENCE, DtAppInfo.getInstance().isPending());
    }

    public static void SaveIsFirstGoIntoGetCreditView(boolean isFirst) {
        saveNameValuePair(IS_FIRST_GO_INTO_GET_CREDIT_VIEW, isFirst);
    }

    public static void SaveIsInputMyName() {
        saveNameValuePair(m_isInputMyNameKey, DtAppInfo.getInstance().isAdAllowed());
    }

    public static void SaveIsNeedShowCallTestForPlaceCallDialog(boolean isNeedShow) {
        saveNameValuePair(NEED_SHOW_CALL_TEST_FOR_PLACE_CALL_DIALOG, isNeedShow);
    }

    public static void SaveIsNeedShowClose() {
        saveNameValuePair(mNeedShowCloseButtonOfCallQualityFeedback, DtAppInfo.getInstance().isRegistered());
    }

    /**
     * Uses the int WithApply overload, which behaves exactly like saveNameValuePair(String, int).
     */
    public static void SaveLastAdVerCode() {
        saveNameValuePairWithapply(LAST_AD_VERSION_CODE, DtAppInfo.getInstance().getContactCount());
    }

    public static void SaveLastCountryCode() {
        saveNameValuePair(LAST_COUNTY_CODE, DtAppInfo.getInstance().getInviteCodeValue());
    }

    public static void SaveLastFreeCallReportQualityDialogTime(long time) {
        saveNameValuePair(LAST_FREE_CALL_REPORT_QUALITY_DIALOG_TIME, time);
    }

    public static void SaveLastOfferwallAdVerCode() {
        saveNameValuePair(LAST_OFFERWALL_AD_VERSION_CODE, DtAppInfo.getInstance().getPendingCallCount());
    }

    public static void SaveLastOfferwallCountryCode() {
        saveNameValuePair(LAST_OFFERWALL_COUNTRY_CODE, DtAppInfo.getInstance().getPartnerId());
    }

    public static void SaveLastPostFacebookTime() {
        saveNameValuePair(mLastPostFacebookTime, DtAppInfo.getInstance().getLastSendTime());
    }

    public static void SaveLastPostWeixinTime() {
        saveNameValuePair(mLastPostWeixinTime, DtAppInfo.getInstance().getLastAdLoad());
    }

    public static void SaveLastShowReportCallQualityDialogTime(long time) {
        saveNameValuePair(LAST_SHOW_REPORT_CALL_QUALITY_DIALOG_TIME, time);
    }

    public static void SaveLocalFollowListVersion(int version) {
        saveNameValuePair(localFollowListVersionKey, version);
    }

    public static void SaveLocalFriendListVersionCode() {
        saveNameValuePair(localFriendVersionCodeKey, DtAppInfo.getInstance().getNotifyCountEx());
    }

    /**
     * Writes the activation snapshot from DtAppInfo in one apply: device fields, ids, activation
     * and main-number values, Facebook and WeChat identities, and the activation type. The
     * second-number keys are not part of this group and keep their stored values.
     */
    public static void SaveLocalProptiesForActivation() {
        if (!checkEditorNotNull())
            return;

        mEditor.putString(deviceServiceProvider, DtAppInfo.getInstance().getCurrentCountry());
        mEditor.putString(userIdKey, DtAppInfo.getInstance().getUserId2());
        mEditor.putString(deviceModelKey, DtAppInfo.getInstance().getVerifiedEmail());
        mEditor.putString(deviceNameKey, DtAppInfo.getInstance().getShareText());
        mEditor.putString(deviceOsVerKey, DtAppInfo.getInstance().getPhoneTemp());
        mEditor.putString(elraniaIdKey, DtAppInfo.getInstance().getElraniaId());
        mEditor.putString(activateCountryIsoCodeKey, DtAppInfo.getInstance().getLastEvent());
        // Short country codes and lengths widen to int for putInt, and ReadLocalPropties narrows
        // them back to short.
        mEditor.putInt(activateCountryCodeKey, DtAppInfo.getInstance().getBluetoothState());
        mEditor.putInt(activateAreaCodeKey, DtAppInfo.getInstance().getPendingIndex());
        mEditor.putInt(activateLocalNumLenKey, DtAppInfo.getInstance().getStatusCode());
        mEditor.putString(activateWholePhoneNumKey, DtAppInfo.getInstance().getDeviceName());
        mEditor.putInt(mainCountryCodeKey, DtAppInfo.getInstance().getRingState());
        mEditor.putInt(mainAreaCodeKey, DtAppInfo.getInstance().getPollIndex());
        mEditor.putInt(mainLocalNumLenKey, DtAppInfo.getInstance().getAdStateValue());
        mEditor.putString(mainWholePhoneNumKey, DtAppInfo.getInstance().getPendingAdInfoValue());
        mEditor.putBoolean(isActivatedKey, DtAppInfo.getInstance().isConnected());
        // The friend-list version is also written alone by SaveLocalFriendListVersionCode from the
        // same getter.
        mEditor.putInt(localFriendVersionCodeKey, DtAppInfo.getInstance().getNotifyCountEx());
        mEditor.putString(activateFacebookIdKey, DtAppInfo.getInstance().getPendingEmail());
        mEditor.putString(activateFacebookNameKey, DtAppInfo.getInstance().getInviteUrlFormat());
        mEditor.putString(activatedFacebookEmailKey, DtAppInfo.getInstance().getNextMessage());
        mEditor.putString(bindFacebookIdKey, DtAppInfo.getInstance().getLastSearchTerm());
        mEditor.putString(bindFacebookNameKey, DtAppInfo.getInstance().getDialInUrl());
        mEditor.putString(ACTIVATE_WECHAT_ID_KEY, DtAppInfo.getInstance().getLastMessage());
        mEditor.putString(ACTIVATE_WECHAT_NAME_KEY, DtAppInfo.getInstance().getRecentCallNumber());
        mEditor.putString(BIND_WECHAT_NAME_KEY, DtAppInfo.getInstance().getVerifiedPhone());
        mEditor.putString(BIND_WECHAT_ID_KEY, DtAppInfo.getInstance().getShareUrl());
        mEditor.putInt(activateTypeKey, DtAppInfo.getInstance().getCallStatus());
        mEditor.apply();
    }

    /**
     * Writes only the four main-number keys, which are the same keys and getters
     * SaveLocalProptiesForActivation includes.
     */
    public static void SaveLocalProptiesForLinkMainPhone() {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(mainCountryCodeKey, DtAppInfo.getInstance().getRingState());
        mEditor.putInt(mainAreaCodeKey, DtAppInfo.getInstance().getPollIndex());
        mEditor.putInt(mainLocalNumLenKey, DtAppInfo.getInstance().getAdStateValue());
        mEditor.putString(mainWholePhoneNumKey, DtAppInfo.getInstance().getPendingAdInfoValue());
        mEditor.apply();
    }

    /**
     * Writes the four second-number keys. SaveSecondPhoneNum writes just the whole-number key from
     * the same getter.
     */
    public static void SaveLocalProptiesForLinkSecondPhone() {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(secondCountryCodeKey, DtAppInfo.getInstance().getFlagOne());
        mEditor.putInt(secondAreaCodeKey, DtAppInfo.getInstance().getIntervalIndex());
        mEditor.putInt(secondLocalNumLenKey, DtAppInfo.getInstance().getAdStatus());
        mEditor.putString(secondWholePhoneNumKey, DtAppInfo.getInstance().getAdwordsCampaign());
        mEditor.apply();
    }

    public static void SaveLoginLastTime(long time) {
        saveNameValuePair(loginLastTimeKey, time);
    }

    public static void SaveLoginTime(long time) {
        saveNameValuePair(loginTimeKey, time);
    }

    public static void SaveMessageFirstShowSetupPasswordNeedToShow() {
        saveNameValuePair(isMessageSetupPasswordNeedToShow, DtAppInfo.getInstance().isSetupNeedShow());
    }

    public static void SaveMessageFirstShowSetupPasswordTime() {
        saveNameValuePair(messageFirstShowSetupPasswordTime, DtAppInfo.getInstance().getFirstShowBindTime());
    }

    public static void SaveMessageSecondShowSetupPasswordTime() {
        saveNameValuePair(messageSecondShowSetupPasswordTime, DtAppInfo.getInstance().getSecondShowBindTime());
    }

    public static void SaveNeedDataTransfer() {
        saveNameValuePair(isNeedDataTransfer, DtAppInfo.getInstance().isPendingRegister());
    }

    public static void SaveNeedShowPostCallTestDialog(boolean isNeedShow) {
        saveNameValuePair(isNeedShowPostCallTestDialogKey, isNeedShow);
    }

    public static void SaveNeedUpgrade() {
        saveNameValuePair(isNeedUpgrade, DtAppInfo.getInstance().isAdReportSent());
    }

    public static void SaveNewUserFirstLoginTime(long time) {
        saveNameValuePair(newUserFirstLoginTimeKey, time);
    }

    public static void SaveProfileVersionCode() {
        saveNameValuePair(localProfileVersionCodeKey, DtAppInfo.getInstance().getAdInvokeCount());
    }

    public static void SaveRemoteVersionCode() {
        saveNameValuePair(remoteVersionCode, DtAppInfo.getInstance().getBindAttempt());
    }

    public static void SaveRequireGP() {
        saveNameValuePair(requireGP, DtAppInfo.getInstance().getRetryIndex());
    }

    public static void SaveSecondPhoneNum() {
        saveNameValuePair(secondWholePhoneNumKey, DtAppInfo.getInstance().getAdwordsCampaign());
    }

    public static void SaveSentFacebookTimes() {
        saveNameValuePair(sentFacebookTimes, DtAppInfo.getInstance().getChosenFlow());
    }

    public static void SaveShowedSendLoveDialog(boolean showed) {
        saveNameValuePair(isShowedSendLoveDialog, showed);
    }

    public static void SaveTakenActionOnAskUploadSystemContacts(boolean taken) {
        saveNameValuePair(takenActionOnAskUploadSystemContactsKey, taken);
    }

    public static void SaveUpgradeMessage() {
        saveNameValuePair(upgradeMessage, DtAppInfo.getInstance().getAdwordsLink());
    }

    public static void SaveUpgradeTitle() {
        saveNameValuePair(upgradeTitle, DtAppInfo.getInstance().getCampaignSource());
    }

    public static void SaveUpgradeUrl() {
        saveNameValuePair(upgradeUrl, DtAppInfo.getInstance().getCampaignDetail());
    }

    /**
     * Bypasses the shared editor and its checks. Name and id go through two separate SPUtils.put
     * calls into the file named by SHAREPREFERENCE_NAME, and DtAppInfo is not updated.
     */
    public static void SaveWeChatBindInfo(String name, String id) {
        SPUtils.put(DTApplication.getInstance(), SHAREPREFERENCE_NAME, BIND_WECHAT_NAME_KEY, name);
        SPUtils.put(DTApplication.getInstance(), SHAREPREFERENCE_NAME, BIND_WECHAT_ID_KEY, id);
    }

    public static void SaveisAllFacebookFriendUploaded(boolean uploaded) {
        saveNameValuePair(isAllFacebookFriendUploaded, uploaded);
    }

    /**
     * Removes every key in local_info through the shared editor and then clears PromotePrefs. If
     * no editor can be created, neither is cleared. DtAppInfo is left as it is.
     */
    public static void ToDeactive() {
        if (!checkEditorNotNull())
            return;

        mEditor.clear().apply();
        PromotePrefs.clear();
    }

    /**
     * Creates the shared editor on first use, which first requires the preferences handle. Returns
     * false only when the handle cannot be opened.
     */
    private static boolean checkEditorNotNull() {
        if (mEditor != null)
            return true;

        if (!checkPreferencesNotNull())
            return false;
        mEditor = mPreferences.edit();
        return true;
    }

    /**
     * Opens the file on demand when init has not run. Returns false while
     * DTApplication.getInstance() is null, and callers then return their defaults or skip the
     * write.
     */
    private static boolean checkPreferencesNotNull() {
        if (mPreferences != null)
            return true;

        if (DTApplication.getInstance() == null)
            return false;

        mPreferences = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME);
        return true;
    }

    /**
     * Returns 0L both when the key is absent and when preferences cannot be opened.
     */
    public static long getAmericanUserFirstTryGetElraniaNumberTime() {
        if (!checkPreferencesNotNull())
            return 0L;
        return mPreferences.getLong(AMERICAN_USER_FIRST_TRY_GET_FREE_NUMBER_TIME, 0L);
    }

    public static boolean getAmericanUserIsClickedGetAElraniaPhoneNumber() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(AMERICAN_USER_CLICK_GET_A_ELRANIA_PHONE_NUMBER, false);
    }

    public static int getAmericanUserVerifyPhoneEmailTipsCount() {
        if (!checkPreferencesNotNull())
            return 0;
        return mPreferences.getInt(AMERICAN_USER_VERIFY_PHONE_EMAIL_TIPS_COUNT, 0);
    }

    /**
     * Reads the value saveAppFirstOpenTime stores once under APP_REGISTER_TIME; 0 means nothing
     * has been recorded yet.
     */
    public static long getAppFirstOpenTime() {
        return getLongByName(APP_REGISTER_TIME, 0L);
    }

    /**
     * DtAppInfo also holds a copy of this time, loaded at startup and refreshed by
     * setAppLastRunningDialogTime.
     */
    public static long getAppLastRunningDialogTime() {
        if (!checkPreferencesNotNull())
            return 0L;

        return mPreferences.getLong(APP_LAST_RUNNING_DIALOG_TIME, 0L);
    }

    public static long getAppseeFirstDayTime() {
        if (!checkPreferencesNotNull())
            return 0L;

        return mPreferences.getLong(APPSEE_FIRSTDAY_TIME, 0L);
    }

    public static long getAppseeSecondDayTime() {
        if (!checkPreferencesNotNull())
            return 0L;

        return mPreferences.getLong(APPSEE_SECONDDAY_TIME, 0L);
    }

    /**
     * Narrows the stored long to int by dropping its high 32 bits, so a version above
     * Integer.MAX_VALUE comes back wrapped.
     */
    public static int getBlockListVersion() {
        // the version is stored as a long
        return (int) getLongByName(BLOCK_LIST_VERSION, 0L);
    }

    /**
     * Returns false both for an absent key and when preferences are unavailable. The two-argument
     * overload accepts another default.
     */
    public static boolean getBooleanByName(String name) {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(name, false);
    }

    /**
     * An absent entry reads as true, so free-call mode counts as selected until
     * setCallSettingSelectFreeCallMode stores false.
     */
    public static boolean getCallSettingSelectFreeCallMode() {
        return getBooleanByName(CALL_SETTING_SELECT_FREE_CALL_MODE, true);
    }

    public static String getCallbackCallerWholePhoneNumber() {
        return SharedPreferencesUtilForLocalSecurity.getSecurityValue(callbackCallerWholePhoneNumKey);
    }

    /**
     * Returns -1 when never set, as getIntByName does for every absent int key.
     */
    public static int getCanFreeTrialVoiceMail() {
        return getIntByName(CAN_FREE_TRIAL_VOICE_MAIL);
    }

    /**
     * Returns null when no rules were saved, like every one-argument getStringByName call.
     */
    public static String getCheckInRules() {
        return getStringByName(SAVE_CHECK_IN_RULES);
    }

    public static int getCheckInRulesShowDay() {
        return getIntByName(CHECK_IN_RULES_SHOW_DAY);
    }

    public static long getClientInfoUploadTime() {
        return getLongByName(CLIENT_INFO_UPLOAD_TIME, 0L);
    }

    public static int getContinuousCheckinCount() {
        return getIntByName(CONTINUOUS_CHECKIN_COUNT);
    }

    /**
     * Defaults to 1 both when unavailable and when absent, unlike ReadLocalPropties, which reads
     * the same key with a default of 0.
     */
    public static int getCountryCodeFromServer() {
        if (!checkPreferencesNotNull())
            return 1;
        return mPreferences.getInt(COUNTRY_CODE_FROM_SERVER, 1);
    }

    public static int getCurrentFacebookShareContentIndex() {
        return getIntByName(CURRENT_FACEBOOK_SHARE_CONTENT_INDEX);
    }

    public static int getCurrentTwitterShareContentIndex() {
        return getIntByName(CURRENT_TWITTER_SHARE_CONTENT_INDEX);
    }

    public static int getEnterSuperOfferWallCount() {
        return getIntByName(ENTER_SUPER_OFFER_WALL_COUNT);
    }

    public static String getFacebookId() {
        return getStringByName(USER_FACEBOOK_ID);
    }

    public static String getFacebookReFacebookKey() {
        return getStringByName(FACEBOOK_REFACEBOOK_KEY);
    }

    /**
     * The caller supplies the value returned when the key is absent.
     */
    public static boolean getFeelingLuckyAvailability(boolean defaultVersion) {
        return mPreferences.getBoolean(FEELING_LUCKY_AVAILABILITY, defaultVersion);
    }

    public static int getFeelingLuckyRadio() {
        return getIntByName(FEELING_LUCKY_RADIO);
    }

    public static boolean getFeelingLuckySecondViewShow() {
        return getBooleanByName(FEELING_LUCKY_SECOND_VIEW_SHOW);
    }

    /**
     * Reads the int twice. -1, the absent marker, becomes 0, and any other value, including other
     * negatives, is returned as stored.
     */
    public static int getFeelingLuckyTimesToday() {
        if (getIntByName(FEELING_LUCKY_TIMES_TODAY) != -1) {
            return getIntByName(FEELING_LUCKY_TIMES_TODAY);
        }
        return 0;
    }

    /**
     * The caller's default covers both an unavailable file and an absent key.
     */
    public static int getFeelingLuckyTitleIndex(int defaultTitleIndex) {
        if (!checkPreferencesNotNull())
            return defaultTitleIndex;

        return mPreferences.getInt(FEELING_LUCKY_TITLE_INDEX, defaultTitleIndex);
    }

    public static long getFirstShowNewCheckInRulesTime() {
        return getLongByName(FIRST_SHOW_NEW_CHECK_IN_RULES_ADVICE_TIME, 0L);
    }

    /**
     * The default is the current time, so an absent entry reads as the present moment rather than
     * 0.
     */
    public static long getFlurryVideoLastPlayTime() {
        return getLongByName(SP_KEY_FOR_FLURRY_VIDEO_PLAY_LAST_TIME, System.currentTimeMillis());
    }

    /**
     * Clamps negatives, including the -1 absent marker, to 0.
     */
    public static int getFlurryVideoPlayTimes() {
        int times = getIntByName(SP_KEY_FOR_FLURRY_VIDEO_PLAY_TIMES);
        return times < 0 ? 0 : times;
    }

    public static String getGlobalChatSignature() {
        return getStringByName(SAVE_GLOBAL_CHAT_SIGNATURE, "");
    }

    public static boolean getHasShowNewRegisterCreditRemain() {
        return getBooleanByName(HAS_SHOW_NEW_REGISTER_CREDIT_REMAIN);
    }

    public static boolean getHasShowOnecePrivicy() {
        return getBooleanByName(IS_SHOW_HAS_SHOW_ONCE_PRIVICY, false);
    }

    public static boolean getHasShowPrivicy() {
        return getBooleanByName(IS_SHOW_HAS_SHOW_PRIVICY, false);
    }

    /**
     * The productID argument is used as the preference key itself. Text with commas is split, so
     * "a,b" gives [a, b], and split drops trailing empty parts, so "a,b," also gives [a, b]. A
     * lone "," splits to nothing and falls through to an empty list. Text without a comma becomes
     * a one-element list, and null or empty text gives an empty list.
     */
    public static List<String> getHistoryProductArray(String productID) {
        List<String> timeArray = new ArrayList<>();
        String result = getStringByName(productID);
        if (!StringUtils.isEmpty(result)) {
            if (result.contains(",")) {
                String[] productIdList = result.split(",");
                if (productIdList.length > 0) {
                    return new ArrayList<>(Arrays.asList(productIdList));
                }
            } else {
                timeArray.add(result);
            }
        }
        return timeArray;
    }

    public static String getImageName() {
        return getStringByName(BOSS_PUSH_IMAGE_NAME, "");
    }

    /**
     * Uses -1 as the default for absent keys and for unavailable preferences. Several callers
     * below map -1 to 0 or compare against it.
     */
    public static int getIntByName(String name) {
        if (!checkPreferencesNotNull())
            return -1;
        return mPreferences.getInt(name, -1);
    }

    /**
     * Defaults to true on both fallback paths.
     */
    public static boolean getIsFirstIn() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(IS_FIRST_IN, true);
    }

    public static boolean getIsForceSetChinaRegion() {
        return getBooleanByName(IS_FORCE_SET_CHINA_REGION);
    }

    public static boolean getIsNewUser() {
        return getBooleanByName(isNewUser, false);
    }

    /**
     * Maps only the -1 absent marker to 0; other negative values pass through unchanged.
     */
    public static int getKazooEnterFromChatCount() {
        int count = getIntByName(KAZOO_ENTER_FROM_CHAT_COUNT);
        return count == -1 ? 0 : count;
    }

    /**
     * Same mapping as the chat count: -1 becomes 0, and anything else is returned as stored.
     */
    public static int getKazooEnterFromGetCreditCount() {
        int count = getIntByName(KAZOO_ENTER_FROM_GET_CREDIT_COUNT);
        return count == -1 ? 0 : count;
    }

    /**
     * Defaults to 0 rather than getIntByName's -1.
     */
    public static int getLastBottomLayoutIndex() {
        if (!checkPreferencesNotNull())
            return 0;

        return mPreferences.getInt(LAST_BOTTOM_LAYOUT_INDEX, 0);
    }

    /**
     * Returns null when absent, as do all one-argument string getters here.
     */
    public static String getLastCallTimeRecord() {
        return getStringByName(SAVE_LAST_CALL_TIME);
    }

    public static String getLastCheckinTime() {
        return getStringByName(LAST_CHECKIN_TIME);
    }

    public static long getLastDownloadAppTime() {
        if (!checkPreferencesNotNull())
            return 0L;

        return mPreferences.getLong(LAST_DOWNLOAD_APP_TIME, 0L);
    }

    public static String getLastFeelingLuckyClickTime() {
        return getStringByName(LAST_FEELING_LUCKY_CLICK_TIME);
    }

    /**
     * The caller's default is returned both when the file is unavailable and when the key is
     * absent.
     */
    public static long getLastFeelingLuckyShownTime(long defalutVersion) {
        if (!checkPreferencesNotNull())
            return defalutVersion;
        return mPreferences.getLong(FEELING_LUCKY_LAST_SHOWN_TIME, defalutVersion);
    }

    public static long getLastFlurryRewardTime(long defaultValue) {
        if (!checkPreferencesNotNull())
            return defaultValue;
        return mPreferences.getLong(FLURRY_NATIVE_LAST_REWARD_TIME, defaultValue);
    }

    public static String getLastKazooClickTime() {
        return getStringByName(LAST_KAZOO_CLICK_TIME);
    }

    public static long getLastMopubRewardTime(long defaultValue) {
        if (!checkPreferencesNotNull())
            return defaultValue;
        return mPreferences.getLong(MOPUB_NATIVE_LAST_REWARD_TIME, defaultValue);
    }

    public static int getLastMsgReceiverTab() {
        return mPreferences.getInt(LAST_MSG_RECEIVER_TAB, 0);
    }

    /**
     * Parses the same way as getHistoryProductArray. Text written by saveLastPostSocialTimeArray,
     * such as "100,200", comes back as [100, 200] in a fresh ArrayList the caller may change.
     */
    public static List<String> getLastPostSocialTimeArray(String savedKey) {
        List<String> timeArray = new ArrayList<>();
        String result = getStringByName(savedKey);
        if (!StringUtils.isEmpty(result)) {
            if (result.contains(",")) {
                String[] twitterRetweetedTimeList = result.split(",");
                if (twitterRetweetedTimeList.length > 0) {
                    return new ArrayList<>(Arrays.asList(twitterRetweetedTimeList));
                }
            } else {
                timeArray.add(result);
            }
        }
        return timeArray;
    }

    public static long getLastQueryFreeChanceTime() {
        return getLongByName(LAST_QUERY_FREE_CHANCE_TIME, 0L);
    }

    public static long getLastTimeUpdateNewOfferInSecretary() {
        if (!checkPreferencesNotNull())
            return 0L;
        return mPreferences.getLong(LAST_TIME_UPDATE_NEWOFFER_IN_SECRETARY, 0L);
    }

    public static long getLastUploadAntiFraudTime() {
        if (!checkPreferencesNotNull())
            return 0L;

        return mPreferences.getLong(LAST_UPLOAD_ANTI_FRAUD_TIME, 0L);
    }

    public static boolean getLocationTipsFirst() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(islocationTipFirst, false);
    }

    /**
     * The caller's default covers both fallback paths. Reading a key that holds another type
     * throws ClassCastException from SharedPreferences.
     */
    public static long getLongByName(String valueName, long defaultValue) {
        if (!checkPreferencesNotNull())
            return defaultValue;
        return mPreferences.getLong(valueName, defaultValue);
    }

    public static String getLostStarTip() {
        return getStringByName(SAVE_LOST_STAR_TIP);
    }

    public static int getLostStarType() {
        return getIntByName(SAVE_LOST_STAR_TYPE);
    }

    public static int getMoreThanOneDayCheckin() {
        return getIntByName(MORE_THAN_ONE_DAY_CHECKIN);
    }

    public static long getNewUserFirstLoginTime() {
        return getLongByName(newUserFirstLoginTimeKey, 0L);
    }

    public static int getPurchaseLastSuccessPaymentType() {
        return getIntByName(PURCHASE_LAST_SUCCESS_PAYMENT_TYPE);
    }

    /**
     * Returns 0 whenever AdBuyPhoneNumberSPUtil reports the US free chance as used, whatever is
     * stored. Otherwise it returns the stored count, or -1 if none was stored.
     */
    public static int getQueryFreeChance() {
        if (AdBuyPhoneNumberSPUtil.isFreeChanceForUSUsed()) {
            return 0;
        }
        return getIntByName(QUERYED_FREE_CHANCE);
    }

    public static String getRecentPostFacebookTime() {
        return getStringByName(RECENT_POST_FACEBOOK_TIME);
    }

    public static String getRecentPostTwitterTime() {
        return getStringByName(RECENT_POST_TWITTER_TIME);
    }

    public static String getRecentPostWeChatTime() {
        return getStringByName(RECENT_POST_WECHAT_TIME);
    }

    public static int getRecodeEnterLayoutmoreCount() {
        return getIntByName(RECODE_ENTER_LAYOUTMORE_COUNT);
    }

    public static String getRecordSendFirstMessageWhenUnbind() {
        return getStringByName(RECORD_SENDED_FIRST_MESSAHE_WHEN_UNBIND);
    }

    /**
     * Reads twice. A value above 0 is returned, and anything else gives 1, so an absent key (-1),
     * 0 and negatives all yield 1. For example, a stored 3 gives 3 and a stored 0 gives 1.
     */
    public static int getSaveFreeNumberTimes() {
        return getIntByName(SAVE_FREE_NUMBER_TIMES) > 0 ? getIntByName(SAVE_FREE_NUMBER_TIMES) : 1;
    }

    public static boolean getShowedCheckInNewRulesAdvice() {
        return getBooleanByName(HAVE_SHOWED_NEW_CHECK_IN_RULES_ADVICE, false);
    }

    public static String getShowedExtendPrivatePhoneArray() {
        return getStringByName(SHOWED_EXTEND_PRIVATE_PHONE_ARRAY);
    }

    public static boolean getShowedFreeCallDialog() {
        return getBooleanByName(SHOWED_FREE_CALL_DIALOG, false);
    }

    /**
     * Returns null on both fallback paths. The two-argument overload lets callers choose another
     * default.
     */
    public static String getStringByName(String name) {
        if (!checkPreferencesNotNull())
            return null;
        return mPreferences.getString(name, null);
    }

    /**
     * Same key that ReadLocalPropties passes to parseBicsCountryList; "" when absent or
     * unavailable.
     */
    public static String getSupportBicsCountryList() {
        return getStringByName(SUPPORT_BICS_COUNTRY_LIST, "");
    }

    public static int getSupportWechatLogin() {
        return getIntByName(SUPPORT_WECHAT_LOGIN);
    }

    public static boolean getTalkBackgoundMode() {
        return getBooleanByName(TALK_BACKGROUND_MODE, true);
    }

    public static boolean getTalkBackgroundNightMode() {
        return getBooleanByName(TALK_BACKGROUND_NIGHT_MODE, true);
    }

    /**
     * The two time strings default to the literals shown when nothing has been stored.
     */
    public static String getTalkDontRemindEndTime() {
        return getStringByName(TALK_DONT_REMIND_END_TIME, "6:16");
    }

    public static String getTalkDontRemindStartTime() {
        return getStringByName(TALK_DONT_REMIND_START_TIME, "22:00");
    }

    /**
     * The key is the prefix plus the talk number, so each number has its own entry; returns null
     * when that number has no path.
     */
    public static String getTalkRingtonePath(String talkNumber) {
        return getStringByName(TALK_RINGTONE_PATH + talkNumber);
    }

    /**
     * Same per-number key scheme as the path; returns -1 when no position was stored.
     */
    public static int getTalkRingtonePosition(String talkNumber) {
        return getIntByName(TALK_RINGTONE_POSITION + talkNumber);
    }

    public static long getTimeMarkGiftPhoneUsed() {
        return getLongByName(TIME_MARK_GIFT_PHONE_USED, 0L);
    }

    public static int getTodayUsedCount() {
        return getIntByName(FREE_CALL_SURPLUS_COUNT);
    }

    /**
     * Returns the parts only when the stored text splits into exactly two.
     * saveTwitterLanguageWithImageVersion stores text such as "en,5", which gives ["en", "5"].
     * Absent text, or text with more or fewer parts, returns null, so callers must check for null.
     */
    public static String[] getTwitterLanguageWithImageVersionArray() {
        String result = getStringByName(TWITTER_LANGUAGE_WITH_IMAGE_VERSION);
        if (!StringUtils.isEmpty(result)) {
            String[] content = result.split(",");
            if (content.length == 2) {
                return content;
            }
        }
        return null;
    }

    public static String getTwitterRetweetedKey() {
        return getStringByName(TWITTER_RETWEETED_KEY);
    }

    public static int getUaeUserShowVpnDialogTimes() {
        return getIntByName(UAE_USER_SHOW_VPN_DIALOG_TIMES);
    }

    /**
     * Defaults to 0 rather than getIntByName's -1.
     */
    public static int getUpgraderUserFlag() {
        if (!checkPreferencesNotNull())
            return 0;

        return mPreferences.getInt(IS_USER_UPGRADER, 0);
    }

    public static int getUseFreePolicyCallCount() {
        return getIntByName(USE_FREE_POLICY_CALL_COUNT);
    }

    public static boolean getUserCheckinRules() {
        return getBooleanByName(USER_CHECKIN_USE_NEW_RULES);
    }

    public static String getUserEmail() {
        return getStringByName(USER_EMAIL);
    }

    public static String getUserPhoneNumber() {
        return getStringByName(USER_PHONE_NUMBER);
    }

    public static long getVPNDisableShowTime() {
        return getLongByName(VPN_DISABLE_SHOW_TIME, 0L);
    }

    public static int getVPNFirstInstallFlag() {
        return getIntByName(VPN_FIRST_INSTALL);
    }

    public static int getVPNFirstLogin() {
        return getIntByName(VPN_FIRST_LOGIN);
    }

    public static int getVPNFirstShowFlag() {
        return getIntByName(VPN_FIRST_SHOW);
    }

    public static int getVPNFirstUseWithoutTipFlag() {
        return getIntByName(VPN_FIRST_USE_WITHOUT_TIP);
    }

    /**
     * The key is the prefix followed by the position's string form, matching setVPNShowTime;
     * absent gives 0.
     */
    public static long getVPNShowTime(VPNChecker.VPNPosition vpnPosition) {
        return getLongByName(VPN_SHOW_TIME + vpnPosition, 0L);
    }

    /**
     * Clamps negatives, including the absent marker -1, to 0.
     */
    public static int getVpnShowCount(VPNChecker.VPNPosition vpnPosition) {
        int count = getIntByName(VPN_SHOW_COUNT + vpnPosition);
        return count < 0 ? 0 : count;
    }

    public static boolean hasConfirmQuitSuperOfferWallDialogShownBefore() {
        return getBooleanByName(HAS_CONFIRM_QUIT_SUPER_OFFER_WALL_DIALOG_SHOWN_BEFORE, false);
    }

    public static boolean hasElraniaGroupTipDialogShowed() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(HAS_ELRANIA_GROUP_TIP_SHOWED, false);
    }

    public static boolean hasInappBroadcastTipDialogShowed() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(HAS_INAPP_BROADCAST_TIP_SHOWED, false);
    }

    public static boolean hasSMSBroadcastTipDialogShowed() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(HAS_SMS_BROADCAST_TIP_SHOWED, false);
    }

    public static boolean hasSMSGroupTipDialogShowed() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(HAS_SMS_GROUP_TIP_SHOWED, false);
    }

    public static boolean hasShowAfterCallShareDialog() {
        if (!checkPreferencesNotNull())
            return false;

        return mPreferences.getBoolean(HAS_SHOW_AFTER_CALL_SHARE_DIALOG, false);
    }

    /**
     * Opens the preferences eagerly for a non-null context; the context is only tested, not passed
     * on. Without this call, checkPreferencesNotNull opens the same file on first use.
     */
    public static void init(Context context) {
        if (context != null) {
            mPreferences = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME);
        }
    }

    public static boolean isAppflyerReported() {
        return getBooleanByName(IS_APPFLYER_REPORTED);
    }

    /**
     * 是否可以收集应用信息
     */
    public static boolean isCanCollectAppsInfo() {
        return getBooleanByName(CAN_COLLECT_APPS_INFO);
    }

    public static boolean isFollowTwitterWithFirstPost() {
        return getBooleanByName(IS_FOLLOW_TWITTER_WITH_FIRST_POST);
    }

    public static boolean isFreeSMSOver() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(FREE_SMS_OVER, false);
    }

    public static boolean isGetCreditCompleteProfileClicked() {
        return getBooleanByName(IS_GET_CREDIT_COMPLETE_PROFILE_CLICKED);
    }

    public static boolean isGetCreditLinkEmailClicked() {
        return getBooleanByName(IS_GET_CREDIT_LINK_EMAIL_CLICKED);
    }

    public static boolean isGlobalChatSignatureOpen() {
        return getBooleanByName(IS_GLOBAL_CHAT_SIGNATURE_OPEN);
    }

    public static boolean isGroupFreeSmsOverRunout() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(GROUP_FREE_SMS_OVER_RUNOUT, false);
    }

    public static boolean isGroupFreeSmsRunout() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(GROUP_FREE_SMS_RUNOUT, false);
    }

    public static boolean isTelbeZoEnable() {
        return getBooleanByName(INTE_TOPUP_ENABLE);
    }

    public static boolean isLoginUser() {
        return getBooleanByName(IS_LOGIN_USER);
    }

    public static boolean isNeedShowCheckInGuide() {
        return getBooleanByName(IS_SHOWCHECKIN, true);
    }

    public static boolean isNeedShowFeelingLuckyGuide() {
        return getBooleanByName(IS_SHOW_FEELINGLUCKY, true);
    }

    public static boolean isNeedShowVideoGuide() {
        return getBooleanByName(IS_SHOWVIDEO, true);
    }

    /**
     * True only when the new-register flag is set and the login flag is not. setIsLoginUser only
     * ever writes true, so it turns this off until the file is cleared.
     */
    public static boolean isNewRegisterUser() {
        return getBooleanByName(IS_NEW_REGISTER_USER) && !isLoginUser();
    }

    /**
     * Defaults to true on both fallback paths until savePstnNotFeeTipEnable stores another value.
     */
    public static boolean isPstnNotFeeTipEnable() {
        if (!checkPreferencesNotNull()) {
            return true;
        }
        return mPreferences.getBoolean(PSTN_NOT_FEE_TIP, true);
    }

    public static boolean isRecordedFirstStartPstnCall() {
        return getBooleanByName(IS_RECORDED_FIRST_START_PSTN_CALL);
    }

    /**
     * True while the stored count is below 3. An absent key reads -1;
     * setReportRechargeFailedCardinfoFailed then stores 1, 2 and 3, so this turns false after its
     * third call.
     */
    public static boolean isReportRechargeFailedCardinfoFailed() {
        return getIntByName(REPORT_RECHARGE_FAILED_CARDINFO_FAILED) < 3;
    }

    /**
     * True until setReportRechargeFailedCardinfoOK stores 1, because an absent key reads -1 and -1
     * < 1.
     */
    public static boolean isReportRechargeFailedCardinfoOK() {
        return getIntByName(REPORT_RECHARGE_FAILED_CARDINFO_OK) < 1;
    }

    public static boolean isSendLoveFinished() {
        return getBooleanByName(SEND_LOVE_FINISHED, false);
    }

    public static boolean isShowedApplyPhoneDialog() {
        return getBooleanByName(IS_SHOWED_APPLY_PHONE_DIALOG, false);
    }

    public static boolean isShowedCallFailDialogBinded() {
        return getBooleanByName(IS_SHOWED_CALL_FAIL_DIALOG_BINDED);
    }

    public static boolean isShowedCallFailDialogUnBind() {
        return getBooleanByName(IS_SHOWED_CALL_FAIL_DIALOG_UNBIND);
    }

    public static boolean isShowedCompleteAnOfferDialog() {
        return getBooleanByName(SHOW_COMPLETE_AN_OFFER_DIALOG, false);
    }

    public static boolean isShowedDeviceActivationDialog() {
        return getBooleanByName(IS_SHOWED_DEVICE_ACTIVATION_DIALOG);
    }

    public static boolean isShowedGetFreePhoneDialog() {
        return getBooleanByName(SHOW_GET_FREE_US_PHONE_DIALOG, false);
    }

    public static boolean isShowedGetFreePhoneDialogForUs() {
        return getBooleanByName(SHOWED_GET_FREE_PHONE_DIALOG_FOR_US);
    }

    public static boolean isShowedSendLoveDialog() {
        return getBooleanByName(isShowedSendLoveDialog, false);
    }

    public static boolean isShowedSendSmsToUk() {
        return getBooleanByName(IS_SHOWED_SEND_SMS_TO_UK);
    }

    public static boolean isShowedSmsNotifyDialogForUnbind() {
        return getBooleanByName(IS_SHOWED_SMS_NOTIFY_DIALOG_FOR_UNBIND);
    }

    public static boolean isShowedUaeVpnDialog() {
        return getBooleanByName(IS_UAE_USER_SHOW_VPN_DIALOG);
    }

    /**
     * Defaults to true on both fallback paths.
     */
    public static boolean isUpgraderFirstUse() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(UPGRADER_FIRST_USE, true);
    }

    /**
     * Returns an int, not a boolean: -1 when unset or unavailable, otherwise whatever
     * saveUserAppseeEnable stored.
     */
    public static int isUserAppseeEnable() {
        if (!checkPreferencesNotNull())
            return -1;

        return mPreferences.getInt(APPSEE_ENABLE_USER, -1);
    }

    /**
     * Paired with saveIsUserHaveExpireCredit; false when absent.
     */
    public static boolean isUserHaveExpireCredit() {
        return getBooleanByName(USER_EARLIEST_EXPIRE_CREDIT_TIME);
    }

    public static String readCheckinRecordData() {
        if (!checkPreferencesNotNull())
            return "";
        return mPreferences.getString(CHECKIN_RECOED_DATA, "");
    }

    /**
     * Always installs a new DTDialInNumberInfo in DtAppInfo. When preferences are unavailable, the
     * object keeps its own initial field values; when only the keys are absent, it gets "" and 0.
     */
    public static void readDialInNumberInfo() {
        DTDialInNumberInfo dialInNumberInfo = new DTDialInNumberInfo();
        if (checkPreferencesNotNull()) {
            dialInNumberInfo.phoneNumber = mPreferences.getString(DialInPhoneNumberKey, "");
            dialInNumberInfo.type = mPreferences.getInt(DialInTypeKey, 0);
            dialInNumberInfo.countryCode = mPreferences.getInt(DialInCountryCodeKey, 0);
            dialInNumberInfo.areaCode = mPreferences.getInt(DialInAreaCodeKey, 0);
        }
        DtAppInfo.getInstance().setDialInNumber(dialInNumberInfo);
    }

    /**
     * The caller supplies the whole key. saveGroupInviteKeyWithGroupId writes the long under it,
     * and this returns 0 when it is missing.
     */
    public static long readGroupIdWithInviteKey(String key) {
        if (!checkPreferencesNotNull())
            return 0L;
        return mPreferences.getLong(key, 0L);
    }

    public static boolean readHasSubscription() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(HAS_SUBSCRIPTION, false);
    }

    public static boolean readIsFirstClickSowOfferFlag() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(IS_FIRST_CLICK_SOW_OFFER, true);
    }

    public static boolean readIsFirstTimeForward() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(IsFirstTimeForward, true);
    }

    public static boolean readIsFirstTimeShowCheckin() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(IS_FIRSTTIME_SHOW_CHECKIN, true);
    }

    public static boolean readIsFirstTimeSwitch() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(isFirstTimeSwitch, true);
    }

    /**
     * Defaults to true, so the flag reads as set until saveMyProfileUploadFailedFlag stores false.
     */
    public static boolean readMyProfileUploadFailedFlag() {
        if (!checkPreferencesNotNull())
            return true;
        return mPreferences.getBoolean(MY_PROFILE_UPLOAD_FAILED_FLAG, true);
    }

    /**
     * The key is the prefix plus phoneNumber, so each number keeps its own error text; returns ""
     * when there is none.
     */
    public static String readPortoutNumberProviderInfoError(String phoneNumber) {
        if (!checkPreferencesNotNull()) {
            return "";
        }

        return mPreferences.getString(PORTOUT_NUMBER_PROVIDER_INFO_ERROR + phoneNumber, "");
    }

    /**
     * Prefix for per-number pay entries; the phone number is appended, as with the other portout
     * keys.
     */
    private static final String PORTOUT_PAY_RESPONSE = "portout_pay_response_";

    /**
     * Tests only that the entry exists, whatever its value. After setPortoutPayResponse(false, n),
     * this returns true while hasPortoutPayResponse returns false. The && stops before contains
     * when preferences are unavailable.
     */
    public static boolean hasPortoutPayRecord(String phoneNumber) {
        return checkPreferencesNotNull() && mPreferences.contains(PORTOUT_PAY_RESPONSE + phoneNumber);
    }

    public static boolean hasPortoutPayResponse(String phoneNumber) {
        // Returns false both for an absent entry and for a stored false.
        return checkPreferencesNotNull() && mPreferences.getBoolean(PORTOUT_PAY_RESPONSE + phoneNumber, false);
    }

    public static void setPortoutPayResponse(boolean hasResponse, String phoneNumber) {
        saveNameValuePair(PORTOUT_PAY_RESPONSE + phoneNumber, hasResponse);
    }

    public static boolean readShouldRemindCheckin() {
        if (!checkPreferencesNotNull())
            return false;
        return mPreferences.getBoolean(SHOULD_REMIND_CHECKIN, false);
    }

    public static String readSponsorpaySupportUrl() {
        if (!checkPreferencesNotNull()) {
            return "";
        }

        return mPreferences.getString(SPONSORPAY_SUPPORT_URL, "");
    }

    /**
     * Returns -1 when unset, while the country code getter below returns 0.
     */
    public static int readUserSelectedCountry() {
        if (!checkPreferencesNotNull())
            return -1;

        return mPreferences.getInt(USER_SELECTED_COUNTRY, -1);
    }

    public static int readUserSelectedCountryCode() {
        if (!checkPreferencesNotNull())
            return 0;

        return mPreferences.getInt(USER_SELECTED_COUNTRYCODE, 0);
    }

    public static void saveActivatedDeviceId(String deviceId) {
        saveNameValuePair(activatedDeviceIdKey, deviceId);
    }

    public static void saveActivatedDeviceTime(long time) {
        saveNameValuePair(activatedDeviceTimeKey, time);
    }

    /**
     * Always writes the email. The name is written only when DtAppInfo's campaign id is non-null
     * and non-empty; otherwise the previously stored name stays. Both go out in one apply.
     */
    public static void saveActivatedEmail(String email) {
        if (!checkEditorNotNull())
            return;

        mEditor.putString(activatedEmailKey, email);
        if (DtAppInfo.getInstance().getCampaignId() != null && !"".equals(DtAppInfo.getInstance().getCampaignId())) {
            mEditor.putString(activatedEmailNameKey, DtAppInfo.getInstance().getCampaignId());
        }
        mEditor.apply();
    }

    public static void saveAmericanUserFirstTryGetElraniaNumberTime(long lastTime) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(AMERICAN_USER_FIRST_TRY_GET_FREE_NUMBER_TIME, lastTime).apply();
    }

    public static void saveAmericanUserHasClickedGetAElraniaPhoneNumber(boolean clicked) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(AMERICAN_USER_CLICK_GET_A_ELRANIA_PHONE_NUMBER, clicked).apply();
    }

    public static void saveAmericanUserVerifyPhoneEmailTipsCount(int count) {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(AMERICAN_USER_VERIFY_PHONE_EMAIL_TIPS_COUNT, count).apply();
    }

    /**
     * Records the first-open time once. getAppFirstOpenTime returns 0 for a missing value, only
     * then is the current time saved, and later calls find the stored value and do nothing.
     */
    public static void saveAppFirstOpenTime() {
        long currentTime = getAppFirstOpenTime();
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
            saveNameValuePair(APP_REGISTER_TIME, currentTime);
        }
    }

    public static void saveAppflyerReported() {
        saveNameValuePair(IS_APPFLYER_REPORTED, true);
    }

    public static void saveAppseeFirstDayTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(APPSEE_FIRSTDAY_TIME, time).apply();
    }

    public static void saveAppseeSecondDayTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(APPSEE_SECONDDAY_TIME, time).apply();
    }

    /**
     * Stored through the long overload. getBlockListVersion narrows it to int, and
     * ReadLocalPropties reads it as a long.
     */
    public static void saveBlockListVersion(long version) {
        saveNameValuePair(BLOCK_LIST_VERSION, version);
    }

    public static void saveCallerIdPrimary() {
        saveNameValuePair(CALLERID_SETTING_PRIMARY, DtAppInfo.getInstance().isAdsLoaded());
    }

    public static void saveCanRecording(boolean canRecording) {
        saveNameValuePair(IsCanRecordingKey, canRecording);
    }

    public static void saveCheckInRules(String checkInRules) {
        saveNameValuePair(SAVE_CHECK_IN_RULES, checkInRules);
    }

    public static void saveCheckinRecordData(String sCheckData) {
        saveNameValuePair(CHECKIN_RECOED_DATA, sCheckData);
    }

    /**
     * Writes the server country code and ISO code in one apply. They are read back by
     * getCountryCodeFromServer, with default 1, or by ReadLocalPropties, with default 0.
     */
    public static void saveCountryCodeFromServer() {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(COUNTRY_CODE_FROM_SERVER, DtAppInfo.getInstance().getFlagCount());
        mEditor.putString(ISO_COUNTRY_CODE_FROM_SERVER, DtAppInfo.getInstance().getInviteCache());
        mEditor.apply();
    }

    public static void saveCurrentPrimaryNumber() {
        saveNameValuePair(CURRENT_PRIMARY_NUMBER, DtAppInfo.getInstance().getCallerId());
    }

    /**
     * DtAppInfo is updated before the editor check, so the in-memory value changes even when
     * nothing can be persisted. The argument must not be null, because its fields are read.
     */
    public static void saveDialInNumberInfo(DTDialInNumberInfo dialInNumberInfo) {
        DtAppInfo.getInstance().setDialInNumber(dialInNumberInfo);
        if (!checkEditorNotNull())
            return;

        mEditor.putString(DialInPhoneNumberKey, dialInNumberInfo.phoneNumber);
        mEditor.putInt(DialInTypeKey, dialInNumberInfo.type);
        mEditor.putInt(DialInCountryCodeKey, dialInNumberInfo.countryCode);
        mEditor.putInt(DialInAreaCodeKey, dialInNumberInfo.areaCode);
        mEditor.apply();
    }

    public static void saveEnterSendMoney() {
        saveNameValuePair(ENTER_SEND_MONEY, true);
    }

    public static void saveEnterSuperOfferWallCount(int times) {
        saveNameValuePair(ENTER_SUPER_OFFER_WALL_COUNT, times);
    }

    /**
     * Writes from isSignedIn, the getter paired with the setter ReadLocalPropties uses for this
     * key.
     */
    public static void saveFacebookFriendsDownloaded() {
        saveNameValuePair(FACEBOOK_FRIENDS_DOWNLOADED, DtAppInfo.getInstance().isSignedIn());
    }

    public static void saveFacebookReFacebookKey(String tag) {
        saveNameValuePair(FACEBOOK_REFACEBOOK_KEY, tag);
    }

    public static void saveFeelingLuckyAvailability(boolean isAvailable) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(FEELING_LUCKY_AVAILABILITY, isAvailable).apply();
    }

    public static void saveFeelingLuckyTitleIndex(int index) {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(FEELING_LUCKY_TITLE_INDEX, index).apply();
    }

    public static void saveFirstLoginTime(long time) {
        saveNameValuePair(FIRST_LOGIN_TIME, time);
    }

    public static void saveFirstShowNewCheckInRulesTime(long time) {
        saveNameValuePair(FIRST_SHOW_NEW_CHECK_IN_RULES_ADVICE_TIME, time);
    }

    public static void saveFlurryVideoLastPlayTime(long lastPlayTime) {
        saveNameValuePair(SP_KEY_FOR_FLURRY_VIDEO_PLAY_LAST_TIME, lastPlayTime);
    }

    public static void saveFlurryVideoPlayTimes(int times) {
        saveNameValuePair(SP_KEY_FOR_FLURRY_VIDEO_PLAY_TIMES, times);
    }

    public static void saveFollowTwitterWithFirstPost() {
        saveNameValuePair(IS_FOLLOW_TWITTER_WITH_FIRST_POST, true);
    }

    public static void saveFreeSMSOver(boolean isFreeSMSOver) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(FREE_SMS_OVER, isFreeSMSOver).apply();
    }

    public static void saveGetCreditCompleteProfileClicked(boolean isClicked) {
        saveNameValuePair(IS_GET_CREDIT_COMPLETE_PROFILE_CLICKED, isClicked);
    }

    public static void saveGetCreditLinkEmailClicked(boolean isClicked) {
        saveNameValuePair(IS_GET_CREDIT_LINK_EMAIL_CLICKED, isClicked);
    }

    /**
     * Time, daily count and user ids are applied as one change, and ReadLocalPropties reads all
     * three back.
     */
    public static void saveGiftTimeAndUserIDs(long time, int timesOneDay, String userIds) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(GiftTimeKey, time);
        mEditor.putInt(GiftTimesOneDayKey, timesOneDay);
        mEditor.putString(GiftUserIDsKey, userIds);
        mEditor.apply();
    }

    public static void saveGlobalChatSignatureOpen(boolean open) {
        saveNameValuePair(IS_GLOBAL_CHAT_SIGNATURE_OPEN, open);
    }

    public static void saveGoogleVoiceNumber() {
        saveNameValuePair(CURRENT_GOOGLE_VOICE_NUMBER, DtAppInfo.getInstance().getAdRecordId());
    }

    /**
     * Written from getCountryCode, but ReadLocalPropties reads it with getString into
     * setLastCountryCode, so the stored value must be a string.
     */
    public static void saveGoogleVoiceNumberInfo() {
        saveNameValuePair(GOOGLE_VOICE_NUMBER_INFO, DtAppInfo.getInstance().getCountryCode());
    }

    public static void saveGotCreditsThroughSuperOfferwall(boolean isGot) {
        saveNameValuePair(GOT_CREDITS_THROUGH_SUPEROFFERWALL, isGot);
    }

    public static void saveGroupFreeSmsOverRunout(boolean runout) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(GROUP_FREE_SMS_OVER_RUNOUT, runout).apply();
    }

    public static void saveGroupFreeSmsRunout(boolean runout) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(GROUP_FREE_SMS_RUNOUT, runout).apply();
    }

    /**
     * Stores groupId under the caller's own key through the long overload;
     * readGroupIdWithInviteKey reads it back.
     */
    public static void saveGroupInviteKeyWithGroupId(String key, long groupId) {
        saveNameValuePair(key, groupId);
    }

    public static void saveHasConfirmQuitSuperOfferWallDialogShownBefore() {
        saveNameValuePair(HAS_CONFIRM_QUIT_SUPER_OFFER_WALL_DIALOG_SHOWN_BEFORE, true);
    }

    /**
     * Writes true without changing DtAppInfo, so the in-memory flag loaded at startup keeps its
     * old value until the next ReadLocalPropties.
     */
    public static void saveHasEnteredMsgTab() {
        saveNameValuePair(HAS_ENTERED_MSG_TAB, true);
    }

    public static void saveHasSentAppToAppMessage() {
        // When the DtAppInfo flag is set and the user is not yet validated, a GA event and
        // TpClient.reportValid(3) fire before the flag is saved. This method does not change the
        // validated state, so each call made while both conditions hold reports again.
        if (DtAppInfo.getInstance().isConsent() && !SPUtilRewardInvite.readIsValidatedUser()) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type", "3", 0L);
            TpClient.getInstance().reportValid(3);
        }
        saveNameValuePair(HAS_SENT_APP_TO_APP_MESSAGE, DtAppInfo.getInstance().isConsent());
    }

    public static void saveHasSentSms() {
        // Same pattern as saveHasSentAppToAppMessage, with type 4 and the isFirstLaunch flag.
        if (DtAppInfo.getInstance().isFirstLaunch() && !SPUtilRewardInvite.readIsValidatedUser()) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type", "4", 0L);
            TpClient.getInstance().reportValid(4);
        }
        saveNameValuePair(HAS_SENT_SMS, DtAppInfo.getInstance().isFirstLaunch());
    }

    public static void saveHasShowOnecePrivicy() {
        saveNameValuePair(IS_SHOW_HAS_SHOW_ONCE_PRIVICY, true);
    }

    public static void saveHasShowPrivicy() {
        saveNameValuePair(IS_SHOW_HAS_SHOW_PRIVICY, true);
    }

    public static void saveHasSubscription(boolean hasSubscription) {
        saveNameValuePair(HAS_SUBSCRIPTION, hasSubscription);
    }

    /**
     * Joins the list with commas under the productID key, and getHistoryProductArray splits it
     * back. An element containing a comma would come back as two elements.
     */
    public static void saveHistoryProductArray(String productID, List<String> timeArray) {
        saveNameValuePair(productID, StringUtils.join(timeArray, ","));
    }

    public static void saveImageName(String imageName) {
        saveNameValuePair(BOSS_PUSH_IMAGE_NAME, imageName);
    }

    public static void saveIncomingInboundCallNum(long calls) {
        saveNameValuePair(INCOMING_INBOUND_CALL_NUM, calls);
    }

    public static void saveInivteParam() {
        saveNameValuePair(INVITE_PARAM, DtAppInfo.getInstance().getInviteTextAlt());
    }

    public static void saveTelbeZoEnable(boolean enable) {
        saveNameValuePair(INTE_TOPUP_ENABLE, enable);
    }

    public static void saveIsFacebookEmailBinded(boolean binded) {
        saveNameValuePair(isFacebookEmailBindedKey, binded);
    }

    public static void saveIsFirstClickSowOfferFlag(boolean isFirstClickShowOffer) {
        saveNameValuePair(IS_FIRST_CLICK_SOW_OFFER, isFirstClickShowOffer);
    }

    public static void saveIsFirstIn(boolean isFirstIn) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(IS_FIRST_IN, isFirstIn).apply();
    }

    public static void saveIsFirstTimeForwardFalse() {
        saveNameValuePair(IsFirstTimeForward, false);
    }

    public static void saveIsFirstTimeShowCheckin(boolean isFirst) {
        saveNameValuePair(IS_FIRSTTIME_SHOW_CHECKIN, isFirst);
    }

    public static void saveIsFirstTimeSwitchFalse() {
        saveNameValuePair(isFirstTimeSwitch, false);
    }

    public static void saveIsNeedShowCheckInGuide(boolean needShow) {
        saveNameValuePair(IS_SHOWCHECKIN, needShow);
    }

    public static void saveIsNeedShowFeelingLuckyGuide(boolean needShow) {
        saveNameValuePair(IS_SHOW_FEELINGLUCKY, needShow);
    }

    public static void saveIsNeedShowVideoGuide(boolean needShow) {
        saveNameValuePair(IS_SHOWVIDEO, needShow);
    }

    public static void saveIsNewRegisterUser(boolean isNewRegisterUser) {
        saveNameValuePair(IS_NEW_REGISTER_USER, isNewRegisterUser);
    }

    public static void saveIsNewUser(boolean newUser) {
        saveNameValuePair(isNewUser, newUser);
    }

    public static void saveIsUserHaveExpireCredit(boolean isHaveExpire) {
        // Logs the value and then saves it as a boolean under USER_EARLIEST_EXPIRE_CREDIT_TIME.
        TZLog.d("saveIsUserHaveExpireCredit", "saveIsUserHaveExpireCredit===" + isHaveExpire);
        saveNameValuePair(USER_EARLIEST_EXPIRE_CREDIT_TIME, isHaveExpire);
    }

    public static void saveKazooEnterFromChatCount(int count) {
        saveNameValuePair(KAZOO_ENTER_FROM_CHAT_COUNT, count);
    }

    public static void saveKazooEnterFromGetCreditCount(int count) {
        saveNameValuePair(KAZOO_ENTER_FROM_GET_CREDIT_COUNT, count);
    }

    public static void saveLastAdCreditTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(LAST_AD_CREDIT_TIME, time).apply();
    }

    /**
     * Writes from getAppVersion; ReadLocalPropties loads it back into setAppVersion.
     */
    public static void saveLastAppVersion() {
        saveNameValuePair(lastAppVersionKey, DtAppInfo.getInstance().getAppVersion());
    }

    public static void saveLastBottomLayoutIndex(int index) {
        if (!checkEditorNotNull())
            return;
        mEditor.putInt(LAST_BOTTOM_LAYOUT_INDEX, index).apply();
    }

    public static void saveLastCallTimeRecord(String time) {
        saveNameValuePair(SAVE_LAST_CALL_TIME, time);
    }

    public static void saveLastDownloadAppTime(long lastTime) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(LAST_DOWNLOAD_APP_TIME, lastTime).apply();
    }

    /**
     * Writes from getInviteLink; the stored value replaces the "post_id" default that
     * ReadLocalPropties would otherwise use.
     */
    public static void saveLastFacebookPostId() {
        saveNameValuePair(LAST_FACEBOOK_POSTID, DtAppInfo.getInstance().getInviteLink());
    }

    public static void saveLastFeelingLuckShownTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(FEELING_LUCKY_LAST_SHOWN_TIME, time).apply();
    }

    public static void saveLastFlurryNativeRewardTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(FLURRY_NATIVE_LAST_REWARD_TIME, time).apply();
    }

    public static void saveLastMopubNativeRewardTime(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(MOPUB_NATIVE_LAST_REWARD_TIME, time).apply();
    }

    public static void saveLastMsgReceiverTab(int tabIndex) {
        saveNameValuePair(LAST_MSG_RECEIVER_TAB, tabIndex);
    }

    /**
     * Passes 0, so nothing is appended; an empty list stores "".
     */
    public static void saveLastPostSocialTimeArray(String savedKey, List<String> timeArray) {
        saveLastPostSocialTimeArray(savedKey, timeArray, 0L);
    }

    public static void saveLastQueryFreeChanceTime(long time) {
        saveNameValuePair(LAST_QUERY_FREE_CHANCE_TIME, time);
    }

    public static void saveLastTimeUpdateNewOfferInSecretary(long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(LAST_TIME_UPDATE_NEWOFFER_IN_SECRETARY, time).apply();
    }

    public static void saveLastUploadAntiFraudTime(long lastTime) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(LAST_UPLOAD_ANTI_FRAUD_TIME, lastTime).apply();
    }

    public static void saveLoginDefaultCallidFlag(boolean flag) {
        saveNameValuePair(LOGIN_DEFAULT_CALLID_FLAG, flag);
    }

    public static void saveLostStarTip(String showStarTip) {
        saveNameValuePair(SAVE_LOST_STAR_TIP, showStarTip);
    }

    public static void saveLostStarType(int starType) {
        saveNameValuePair(SAVE_LOST_STAR_TYPE, starType);
    }

    public static void saveMyAdEarnBalanceLast(float balance) {
        saveNameValuePair(myAdEarnBalanceLastKey, balance);
    }

    /**
     * All four values go out in one apply. ReadLocalPropties reads them back with 0.0f defaults,
     * except the ratio, whose default is Float.MAX_VALUE.
     */
    public static void saveMyBalanceInfo(float balance, float giftBalance, float adEarnBalance, float creditExchangeRatio) {
        if (!checkEditorNotNull())
            return;

        mEditor.putFloat(myBalanceKey, balance);
        mEditor.putFloat(myGiftBalanceKey, giftBalance);
        mEditor.putFloat(myAdEarnBalanceKey, adEarnBalance);
        mEditor.putFloat(myCreditExchangeRatioKey, creditExchangeRatio);
        mEditor.apply();
    }

    public static void saveMyProfileUploadFailedFlag(boolean flag) {
        saveNameValuePair(MY_PROFILE_UPLOAD_FAILED_FLAG, flag);
    }

    /**
     * Like every saveNameValuePair overload, this skips the write when no editor exists. Otherwise
     * it calls apply, which updates the in-memory values at once and writes the file in the
     * background.
     */
    public static void saveNameValuePair(String name, boolean value) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(name, value).apply();
    }

    /**
     * Behaves exactly like saveNameValuePair(String, int); both end in apply.
     */
    public static void saveNameValuePairWithapply(String name, int value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putInt(name, value).apply();
    }

    public static void saveNeedShowCallbackRecommendNoMore() {
        saveNameValuePair(NEED_SHOW_CALLBACK_RECOMMEND, false);
    }

    public static void saveNeedShowDinRecommendNoMore() {
        saveNameValuePair(NEED_SHOW_DIN_RECOMMEND, false);
    }

    public static void saveNewOfferDialogShowTimeInApp() {
        saveNameValuePair(NEW_OFFER_DIALOG_SHOWTIME_INAPP, DtAppInfo.getInstance().getLastPollTimeValue());
    }

    public static void saveNewOfferPushShowTime() {
        saveNameValuePair(NEW_OFFER_PUSH_SHOW_TIME, DtAppInfo.getInstance().getSessionStartTime());
    }

    public static void saveNotifyTimes(int times) {
        saveNameValuePairWithapply(unverifiedEmailNotifyTimesKey, times);
    }

    /**
     * Writes the notify count and the first show time in one apply. The second-show variant does
     * the same through saveTwoNameValuePairWithapply.
     */
    public static void saveNotifyTimesWithEmailFirstShowBindTime(int times, long time) {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(unverifiedEmailNotifyTimesKey, times);
        mEditor.putLong(emailFirstShowBindTime, time);
        mEditor.apply();
    }

    public static void saveNotifyTimesWithEmailSecondShowBindTime(int times, long time) {
        saveTwoNameValuePairWithapply(unverifiedEmailNotifyTimesKey, times, emailSecondShowBindTime, time);
    }

    public static void saveOutboundCallNum(long calls) {
        saveNameValuePair(OUTBOUNDCALL_NUM, calls);
    }

    public static void savePortoutNumberProviderInfoError(String phoneNumber, String info) {
        saveNameValuePair(PORTOUT_NUMBER_PROVIDER_INFO_ERROR + phoneNumber, info);
    }

    public static void savePrivatePhoneFreeChance(int freeChance) {
        saveNameValuePair(PrivatePhoneFreeChanceKey, freeChance);
    }

    /**
     * The double expiry is cast to long, which drops any fraction toward zero: 1500.9 becomes 1500
     * and -2.5 becomes -2. Coupon and expiry are applied together, and ReadLocalPropties passes
     * the expiry to setCost.
     */
    public static void savePrivatePhoneInfo(String coupon, double expireTime) {
        if (!checkEditorNotNull())
            return;

        mEditor.putString(PrivatePhoneCouponKey, coupon);
        mEditor.putLong(PrivatePhoneCouponExpireTimeKey, (long) expireTime);
        mEditor.apply();
    }

    public static void savePstnCalledOneMinuteDuration(boolean pstnCalledOneMinuteDuration) {
        saveNameValuePair(IS_PSTN_CALLED_ONE_MINUTE_DURATION, pstnCalledOneMinuteDuration);
    }

    public static void savePstnNotFeeTipEnable(boolean enable) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(PSTN_NOT_FEE_TIP, enable).apply();
    }

    public static void savePurchaseLastSuccessPaymentType(int type) {
        saveNameValuePair(PURCHASE_LAST_SUCCESS_PAYMENT_TYPE, type);
    }

    public static void savePurchased1000Credits(boolean purchased) {
        saveNameValuePair(PURCHASED_1000_CREDITS, purchased);
    }

    public static void saveQueryLastTimeForPstnCall(long queryLastTimeForPstnCall) {
        saveNameValuePair(QUERY_LAST_TIME_FOR_PSTN_CALL, queryLastTimeForPstnCall);
    }

    public static void saveQueryLastTimeForPurchasedCredits(long queryLastTimeForPurchasedCredits) {
        saveNameValuePair(QUERY_LAST_TIME_FOR_PURCHASED_CREDITS, queryLastTimeForPurchasedCredits);
    }

    public static void saveRecentPostFacebookTime(String timerFormat) {
        saveNameValuePair(RECENT_POST_FACEBOOK_TIME, timerFormat);
    }

    public static void saveRecentPostTwitterTime(String timerFormat) {
        saveNameValuePair(RECENT_POST_TWITTER_TIME, timerFormat);
    }

    public static void saveRecentPostWeChatTime(String timerFormat) {
        saveNameValuePair(RECENT_POST_WECHAT_TIME, timerFormat);
    }

    public static void saveRecordedFirstStartPstnCall() {
        saveNameValuePair(IS_RECORDED_FIRST_START_PSTN_CALL, true);
    }

    public static void saveServerMadePstnCall(boolean serverMadePstnCall) {
        saveNameValuePair(IS_SERVER_MADE_PSTN_CALL, serverMadePstnCall);
    }

    public static void saveServerPurchasedCredits(boolean serverPurchasedCredits) {
        saveNameValuePair(IS_SERVER_PURCHASED_CREDITS, serverPurchasedCredits);
    }

    public static void saveShouldRemindCheckin(boolean needRemind) {
        saveNameValuePair(SHOULD_REMIND_CHECKIN, needRemind);
    }

    public static void saveShowAfterCallShareDialog(boolean hasShowAfterCallShareDialog) {
        saveNameValuePair(HAS_SHOW_AFTER_CALL_SHARE_DIALOG, hasShowAfterCallShareDialog);
    }

    public static void saveShowedCallFailDialogBinded() {
        saveNameValuePair(IS_SHOWED_CALL_FAIL_DIALOG_BINDED, true);
    }

    public static void saveShowedCallFailDialogUnbind() {
        saveNameValuePair(IS_SHOWED_CALL_FAIL_DIALOG_UNBIND, true);
    }

    public static void saveShowedCheckInNewRulesAdvice() {
        saveNameValuePair(HAVE_SHOWED_NEW_CHECK_IN_RULES_ADVICE, true);
    }

    public static void saveShowedDeviceActivationDialog() {
        saveNameValuePair(IS_SHOWED_DEVICE_ACTIVATION_DIALOG, true);
    }

    public static void saveShowedGetFreePhoneDialogForUs(boolean show) {
        saveNameValuePair(SHOWED_GET_FREE_PHONE_DIALOG_FOR_US, show);
    }

    public static void saveShowedPortSucceed() {
        saveNameValuePair(IS_SHOWED_PORT_SUCCEED, DtAppInfo.getInstance().isAudible());
    }

    public static void saveShowedPrivatePhoneGetDialogForCallEnd(boolean showed) {
        saveNameValuePair(IsShowedPrivatePhoneGetDialogForCallEndKey, showed);
    }

    public static void saveShowedSendSmsToUk() {
        saveNameValuePair(IS_SHOWED_SEND_SMS_TO_UK, true);
    }

    public static void saveShowedSmsNotifyDialogForUnbind() {
        saveNameValuePair(IS_SHOWED_SMS_NOTIFY_DIALOG_FOR_UNBIND, true);
    }

    public static void saveShowedUaeVpnDialog() {
        saveNameValuePair(IS_UAE_USER_SHOW_VPN_DIALOG, true);
    }

    public static void saveSponsorpaySupportUrl(String url) {
        saveNameValuePair(SPONSORPAY_SUPPORT_URL, url);
    }

    public static void saveTwitterLanguageWithImageVersion(String language, long version) {
        if (!StringUtils.isEmpty(language) && version > 0) {
            saveNameValuePair(TWITTER_LANGUAGE_WITH_IMAGE_VERSION, language + "," + version);
        }
    }

    public static void saveTwitterRetweetedKey(String tag) {
        saveNameValuePair(TWITTER_RETWEETED_KEY, tag);
    }

    /**
     * Puts an int and then a long and applies them once. Each key must keep that type, or the
     * later getInt and getLong reads throw.
     */
    public static void saveTwoNameValuePairWithapply(String name1, int value1, String name2, long value2) {
        if (!checkEditorNotNull())
            return;
        mEditor.putInt(name1, value1);
        mEditor.putLong(name2, value2);
        mEditor.apply();
    }

    public static void saveUaeUserShowVpnDialogTimes(int times) {
        saveNameValuePair(UAE_USER_SHOW_VPN_DIALOG_TIMES, times);
    }

    public static void saveUnverifiedEmail(String email) {
        saveNameValuePair(unverifiedEmailKey, email);
    }

    public static void saveUnverifiedPhoneNumber(String phoneNumber) {
        saveNameValuePair(unverifiedPhoneNumberKey, phoneNumber);
    }

    public static void saveUpgraderFirstUse(boolean use) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(UPGRADER_FIRST_USE, use).apply();
    }

    /**
     * Writes from isSubscribedValue, while ReadLocalPropties loads the same key through
     * setSubscribed.
     */
    public static void saveUploadContactsDataCompletedFalg() {
        saveNameValuePair(UPLOAD_CONTACTS_DATA_COMPLETED_FLAG, DtAppInfo.getInstance().isSubscribedValue());
    }

    public static void saveUploadFacebookInfoCompletedFlag() {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(UPLOAD_FACEBOOK_DATA_COMPLETED_FLAG, DtAppInfo.getInstance().isSessionActive()).apply();
    }

    public static void saveUploadPackageInfoTime(long time) {
        if (!checkEditorNotNull())
            return;
        mEditor.putLong(UPLOAD_PACKAGE_INFO_LAST_TIME, time).apply();
    }

    public static void saveUploadSimInfoCompletedFlag() {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(UPLOAD_SIM_DATA_COMPLETED_FLAG, DtAppInfo.getInstance().isTeamUser()).apply();
    }

    public static void saveUseFreePolicyCallCount(int callCounts) {
        saveNameValuePair(USE_FREE_POLICY_CALL_COUNT, callCounts);
    }

    public static void saveUserAppseeEnable(int enable) {
        if (!checkEditorNotNull())
            return;
        mEditor.putInt(APPSEE_ENABLE_USER, enable).apply();
    }

    public static void saveUserCheckinRules(boolean reset) {
        saveNameValuePair(USER_CHECKIN_USE_NEW_RULES, reset);
    }

    public static void saveUserSelectedCountry(int countryCode) {
        saveNameValuePair(USER_SELECTED_COUNTRY, countryCode);
    }

    /**
     * Only positive codes are stored, so 0 or a negative code leaves the previous value. The short
     * widens to the int overload, matching readUserSelectedCountryCode's getInt.
     */
    public static void saveUserSelectedCountryCode(short code) {
        if (code > 0)
            saveNameValuePair(USER_SELECTED_COUNTRYCODE, code);
    }

    public static void saveUserUpgraderFlag(int flag) {
        if (!checkEditorNotNull())
            return;

        mEditor.putInt(IS_USER_UPGRADER, flag).apply();
    }

    /**
     * DtAppInfo is updated only after the editor check passes, so without an editor neither the
     * file nor DtAppInfo changes.
     */
    public static void setAppLastRunningDialogTime(long lastTime) {
        if (!checkEditorNotNull())
            return;

        mEditor.putLong(APP_LAST_RUNNING_DIALOG_TIME, lastTime).apply();
        DtAppInfo.getInstance().setLastBindLimit(lastTime);
    }

    public static void setCallSettingSelectFreeCallMode(boolean isFreeCallSelected) {
        saveNameValuePair(CALL_SETTING_SELECT_FREE_CALL_MODE, isFreeCallSelected);
    }

    public static void setCanCollectAppsInfo(boolean isBoolean) {
        saveNameValuePair(CAN_COLLECT_APPS_INFO, isBoolean);
    }

    public static void setCanFreeTrialVoiceMail(int canFreeTrial) {
        saveNameValuePair(CAN_FREE_TRIAL_VOICE_MAIL, canFreeTrial);
    }

    public static void setCheckInRulesShowDay(int showDay) {
        saveNameValuePair(CHECK_IN_RULES_SHOW_DAY, showDay);
    }

    public static void setClickedConference(boolean b) {
        saveNameValuePair(HAS_CLICKED_CONFERENCE, b);
    }

    public static void setClientInfoUploadTime(long time) {
        saveNameValuePair(CLIENT_INFO_UPLOAD_TIME, time);
    }

    public static void setContinuousCheckinCount(int checkinCount) {
        saveNameValuePair(CONTINUOUS_CHECKIN_COUNT, checkinCount);
    }

    public static void setCurrentFacebookShareContentIndex(int index) {
        saveNameValuePair(CURRENT_FACEBOOK_SHARE_CONTENT_INDEX, index);
    }

    public static void setCurrentTwitterShareContentIndex(int index) {
        saveNameValuePair(CURRENT_TWITTER_SHARE_CONTENT_INDEX, index);
    }

    public static void setElraniaGroupTipDialogShowed(boolean showed) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(HAS_ELRANIA_GROUP_TIP_SHOWED, showed).apply();
    }

    public static void setFacebookId(String facebookId) {
        saveNameValuePair(USER_FACEBOOK_ID, facebookId);
    }

    public static void setFeelingLuckyRadio(int value) {
        saveNameValuePair(FEELING_LUCKY_RADIO, value);
    }

    public static void setFeelingLuckySecondViewShow(boolean value) {
        saveNameValuePair(FEELING_LUCKY_SECOND_VIEW_SHOW, value);
    }

    public static void setFeelingLuckyTimesToday(int value) {
        saveNameValuePair(FEELING_LUCKY_TIMES_TODAY, value);
    }

    public static void setGlobalChatSignature(String globalChatSignature) {
        saveNameValuePair(SAVE_GLOBAL_CHAT_SIGNATURE, globalChatSignature);
    }

    public static void setHasShowNewRegisterCreditRemain(boolean hasShownNewRegisterCreditRemain) {
        saveNameValuePair(HAS_SHOW_NEW_REGISTER_CREDIT_REMAIN, hasShownNewRegisterCreditRemain);
    }

    public static void setInappBroadcastTipDialogShowed(boolean showed) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(HAS_INAPP_BROADCAST_TIP_SHOWED, showed).apply();
    }

    public static void setIsForceSetChinaRegion(boolean isForceSetChinaRegion) {
        saveNameValuePair(IS_FORCE_SET_CHINA_REGION, isForceSetChinaRegion);
    }

    public static void setIsLoginUser() {
        saveNameValuePair(IS_LOGIN_USER, true);
    }

    public static void setIsShowedApplyPhoneDialog() {
        saveNameValuePair(IS_SHOWED_APPLY_PHONE_DIALOG, true);
    }

    public static void setLastCheckinTime(String lastCheckinTime) {
        saveNameValuePair(LAST_CHECKIN_TIME, lastCheckinTime);
    }

    public static void setLastFeelingLuckyClickTime(String lastClickTime) {
        saveNameValuePair(LAST_FEELING_LUCKY_CLICK_TIME, lastClickTime);
    }

    public static void setLastKazooClickTime(String lastKazooClickTime) {
        saveNameValuePair(LAST_KAZOO_CLICK_TIME, lastKazooClickTime);
    }

    public static void setLocationTipsFirst(boolean isFirst) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(islocationTipFirst, isFirst).apply();
    }

    public static void setMoreThanOneDayCheckin(int days) {
        saveNameValuePair(MORE_THAN_ONE_DAY_CHECKIN, days);
    }

    public static void setQueryFreeChance(int queryFreeChance) {
        saveNameValuePair(QUERYED_FREE_CHANCE, queryFreeChance);
    }

    public static void setRecodeEnterLayoutmoreCount(int enterCount) {
        saveNameValuePair(RECODE_ENTER_LAYOUTMORE_COUNT, enterCount);
    }

    public static void setRecordSendFirstMessageWhenUnbind(String message) {
        saveNameValuePair(RECORD_SENDED_FIRST_MESSAHE_WHEN_UNBIND, message);
    }

    /**
     * Increments a counter: an absent key (-1) becomes 1, and otherwise the count is raised by 1.
     * Successive calls store 1, 2 and 3, after which isReportRechargeFailedCardinfoFailed returns
     * false.
     */
    public static void setReportRechargeFailedCardinfoFailed() {
        int count = getIntByName(REPORT_RECHARGE_FAILED_CARDINFO_FAILED);
        saveNameValuePair(REPORT_RECHARGE_FAILED_CARDINFO_FAILED, count == -1 ? 1 : count + 1);
    }

    /**
     * Always stores 1, which turns isReportRechargeFailedCardinfoOK false.
     */
    public static void setReportRechargeFailedCardinfoOK() {
        saveNameValuePair(REPORT_RECHARGE_FAILED_CARDINFO_OK, 1);
    }

    public static void setSMSBroadcastTipDialogShowed(boolean showed) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(HAS_SMS_BROADCAST_TIP_SHOWED, showed).apply();
    }

    public static void setSMSGroupTipDialogShowed(boolean showed) {
        if (!checkEditorNotNull())
            return;

        mEditor.putBoolean(HAS_SMS_GROUP_TIP_SHOWED, showed).apply();
    }

    public static void setSaveFreeNumberTimes(int saveFreeNumberTimes) {
        saveNameValuePair(SAVE_FREE_NUMBER_TIMES, saveFreeNumberTimes);
    }

    public static void setSendLoveFinished(boolean isSendOk) {
        saveNameValuePair(SEND_LOVE_FINISHED, isSendOk);
    }

    public static void setSetedGoogleVoicePrimary() {
        saveNameValuePair(IS_SETED_GOOGLE_VOICE_PRIMARY, DtAppInfo.getInstance().isAutoLogin());
    }

    public static void setShowNewCallRecordingRateTip(boolean flag) {
        saveNameValuePair(SHOW_NEW_CALLRECORDING_RATE_TIP, flag);
    }

    public static void setShowedExtendPrivatePhoneArray(String phones) {
        saveNameValuePair(SHOWED_EXTEND_PRIVATE_PHONE_ARRAY, phones);
    }

    public static void setShowedFreeCallDialog(boolean showed) {
        saveNameValuePair(SHOWED_FREE_CALL_DIALOG, showed);
    }

    public static void setShowedGetFreePhoneDialog(boolean show) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(SHOW_GET_FREE_US_PHONE_DIALOG, show).apply();
    }

    /**
     * Null becomes "", so the stored entry is always a string and ReadLocalPropties hands non-null
     * text to parseBicsCountryList.
     */
    public static void setSupportBicsCountryList(String supportBicsCountryList) {
        if (supportBicsCountryList == null)
            supportBicsCountryList = "";
        saveNameValuePair(SUPPORT_BICS_COUNTRY_LIST, supportBicsCountryList);
    }

    public static void setSupportWechatLogin(int wechat) {
        saveNameValuePair(SUPPORT_WECHAT_LOGIN, wechat);
    }

    public static void setTalkBackgroundMode(boolean talkBackgoundMode) {
        saveNameValuePair(TALK_BACKGROUND_MODE, talkBackgoundMode);
    }

    public static void setTalkBackgroundNightMode(boolean talkBackgoundNightMode) {
        saveNameValuePair(TALK_BACKGROUND_NIGHT_MODE, talkBackgoundNightMode);
    }

    public static void setTalkDontRemindEndTime(String endTime) {
        saveNameValuePair(TALK_DONT_REMIND_END_TIME, endTime);
    }

    public static void setTalkDontRemindStartTime(String startTime) {
        saveNameValuePair(TALK_DONT_REMIND_START_TIME, startTime);
    }

    /**
     * Same per-number key scheme as getTalkRingtonePath, so the talk number must match exactly
     * between write and read.
     */
    public static void setTalkRingtonePath(String talkNumber, String path) {
        saveNameValuePair(TALK_RINGTONE_PATH + talkNumber, path);
    }

    public static void setTalkRingtonePosition(String talkNumber, int position) {
        saveNameValuePair(TALK_RINGTONE_POSITION + talkNumber, position);
    }

    public static void setTimeMarkGiftPhoneUsed(long time) {
        saveNameValuePair(TIME_MARK_GIFT_PHONE_USED, time);
    }

    public static void setTodayUsedCount(int count) {
        saveNameValuePair(FREE_CALL_SURPLUS_COUNT, count);
    }

    public static void setUserEmail(String email) {
        saveNameValuePair(USER_EMAIL, email);
    }

    public static void setUserPhoneNumber(String phone) {
        saveNameValuePair(USER_PHONE_NUMBER, phone);
    }

    public static void setVPNDisableShowTime(long time) {
        saveNameValuePair(VPN_DISABLE_SHOW_TIME, time);
    }

    public static void setVPNFirstInstallFlag(int flag) {
        saveNameValuePair(VPN_FIRST_INSTALL, flag);
    }

    /**
     * Always writes 1, while getVPNFirstLogin returns -1 before the first call.
     */
    public static void setVPNFirstLogin() {
        saveNameValuePair(VPN_FIRST_LOGIN, 1);
    }

    public static void setVPNFirstShowFlag(int flag) {
        saveNameValuePair(VPN_FIRST_SHOW, flag);
    }

    /**
     * Always writes 1; getVPNFirstUseWithoutTipFlag returns -1 until then.
     */
    public static void setVPNFirstUseWithoutTipFlag() {
        saveNameValuePair(VPN_FIRST_USE_WITHOUT_TIP, 1);
    }

    /**
     * The key is the prefix plus the position's string form, matching getVPNShowTime.
     */
    public static void setVPNShowTime(VPNChecker.VPNPosition vpnPosition, long time) {
        saveNameValuePair(VPN_SHOW_TIME + vpnPosition, time);
    }

    /**
     * Stores the raw count; getVpnShowCount clamps negatives to 0 when reading.
     */
    public static void setVpnShowCount(VPNChecker.VPNPosition vpnPosition, int count) {
        saveNameValuePair(VPN_SHOW_COUNT + vpnPosition, count);
    }

    /**
     * There are three cases. For a non-empty list, an addNewData above 0 is appended to the
     * caller's own list before joining, so ["1","2"] with 3 stores "1,2,3". For an empty list with
     * addNewData above 0, only that number is stored. Otherwise "" is stored.
     */
    public static void saveLastPostSocialTimeArray(String savedKey, List<String> timeArray, long addNewData) {
        int size = StrUtils.size(timeArray);
        if (size > 0) {
            if (addNewData > 0) {
                timeArray.add("" + addNewData);
            }
            String values = StringUtils.join(timeArray, ",");
            saveNameValuePair(savedKey, values);
        } else if (addNewData > 0) {
            saveNameValuePair(savedKey, "" + addNewData);
        } else {
            saveNameValuePair(savedKey, "");
        }
    }

    /**
     * The caller's default covers both unavailable preferences and an absent key.
     */
    public static boolean getBooleanByName(String name, boolean defaultValue) {
        if (!checkPreferencesNotNull())
            return defaultValue;
        return mPreferences.getBoolean(name, defaultValue);
    }

    /**
     * The caller's default covers both fallback paths; the one-argument overload uses null
     * instead.
     */
    public static String getStringByName(String name, String defaultVersion) {
        if (!checkPreferencesNotNull())
            return defaultVersion;
        return mPreferences.getString(name, defaultVersion);
    }

    public static void saveNameValuePair(String name, int value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putInt(name, value).apply();
    }

    /**
     * Behaves exactly like saveNameValuePair(String, boolean).
     */
    public static void saveNameValuePairWithapply(String name, boolean value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putBoolean(name, value).apply();
    }

    public static void saveNameValuePair(String name, String value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putString(name, value).apply();
    }

    /**
     * Behaves exactly like saveNameValuePair(String, long).
     */
    public static void saveNameValuePairWithapply(String name, long value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putLong(name, value).apply();
    }

    public static void saveNameValuePair(String name, long value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putLong(name, value).apply();
    }

    /**
     * The float overload is used by saveMyAdEarnBalanceLast; ReadLocalPropties reads that key back
     * with getFloat.
     */
    public static void saveNameValuePair(String name, float value) {
        if (!checkEditorNotNull())
            return;
        mEditor.putFloat(name, value).apply();
    }
}
