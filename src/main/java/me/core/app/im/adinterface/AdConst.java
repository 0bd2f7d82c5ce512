/*
 * Shared constants for the ad wrappers: target-type and interstitial-type ints, plus the string
 * keys used to look up provider settings in the HashMap<String, String> passed to init. Several
 * keys are reused by more than one provider.
 */
package me.core.app.im.adinterface;

public class AdConst {
    /**
     * The target types 0 to 2 overlap the INTERSTITIAL_TYPE values 0 to 3, so a bare int does not
     * tell you which of the two sets it belongs to.
     */
    public static final int AD_TARGET_TYPE_VIDEO = 0;
    public static final int AD_TARGET_TYPE_OFFER = 1;
    public static final int AD_TARGET_TYPE_INTERSITTIAL = 2;//Interstittial ad
    public static final String FLURRY_API_KEY = "apiKey";
    public static final String APPNEXT_PLACEMENT_ID = "placement_id";
    public static final String SUPSERSONICADS_VIDEO_APPKEY = "appKey";
    /**
     * This is the same "appId" string as MEDIABRIX_APPID and ADCOLONY_APPID, so in one HashMap
     * these entries overwrite each other.
     */
    public static final String ADMOB_INTERSITTIAL_APPID = "appId";
    /**
     * "appid" is lowercase and is a different HashMap key from "appId".
     */
    public static final String TAPJOY_APPID = "appid";
    public static final String TAPJOY_SDK_KEY = "sdkKey";
    public static final String TAPJOY_SECRET_KEY = "secretKey";
    public static final String TAPJOY_VIDEO_CURRENCY = "videoCurrency";
    public static final String TAPJOY_OFFER_CURRENCY = "offerCurrency";
    public static final String HYPRMX_DISTRIBUTOR_ID = "distributor_id";
    public static final String HYPRMX_PROPERTY_ID = "property_id";
    public static final String MEDIABRIX_APPID = "appId";
    public static final String MEDIABRIX_BASE_URL = "baseUrl";
    public static final String MEDIABRIX_TARGET_VIEWS = "views";
    public static final String MEDIABRIX_TARGET_REWARDS = "rewards";
    public static final String MEDIABRIX_TARGET_FLEX = "flex";

    public static final String ADCOLONY_APPID = "appId";
    /**
     * This is the same "secretKey" string as TAPJOY_SECRET_KEY, so the two cannot both live in a
     * single map.
     */
    public static final String ADCOLONY_SECRET_KEY = "secretKey";
    public static final String ADCOLONY_ZONEID = "zoneId";
    public static final String FLURRY_NATIVE_AD_SPACE = "nativeAdSpace";
    public static final int INTERSTITIAL_TYPE_DEFAULT = 0;
    public static final int INTERSTITIAL_TYPE_COIN = 1;
    public static final int INTERSTITIAL_TYPE_VIDEO = 2;
    public static final int INTERSTITIAL_TYPE_BALANCE = 3;//balance ad
}
