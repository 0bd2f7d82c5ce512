/*
 * Integer codes for ad providers and offers, with helpers that turn a code into a name or classify
 * it. Codes are plain ints compared by value, so any two constants with the same number behave the
 * same in every switch and check below. getName and getAdNameForGALabel produce a display name or
 * an analytics label, and both fall back to the decimal number. isNativeAd and
 * isSuperOfferwallOffer answer fixed membership questions over these codes.
 */
package me.core.app.im.adinterface;

public class AdProviderType {
    /**
     * 0 maps to "none" in both name methods and is rejected by isSuperOfferwallOffer.
     */
    public static final int AD_PROVIDER_TYPE_NONE = 0;
    public static final int AD_PROVIDER_TYPE_ADCOLONY = 4;
    /**
     * The codes from 1236 to 1239 are separate from the base AdColony (4) and AppLovin (36) codes,
     * so any check keyed on 4 or 36 does not match them.
     */
    public static final int AD_PROVIDER_TYPE_ADCOLONY_INTERSTITIAL = 1238;
    public static final int AD_PROVIDER_TYPE_FACEBOOK_VIDEO = 1237;
    public static final int AD_PROVIDER_TYPE_FACEBOOK_INTERSTITIAL = 1236;
    public static final int AD_PROVIDER_TYPE_APPLOVIN_VIDEO = 36;
    public static final int AD_PROVIDER_TYPE_APPLOVIN_INTERSTITIAL = 1239;
    public static final int AD_PROVIDER_TYPE_ADMOB_REWARDEDVIDEO = 118;
    public static final int AD_PROVIDER_TYPE_DIANLE = 15; //点乐墙
    public static final int AD_PROVIDER_TYPE_TAPRESEARCH = 42; //taprecearch
    public static final int AD_PROVIDER_TYPE_POLLFISH = 43; //pollfish
    public static final int AD_PROVIDER_TYPE_SMAATO = 44; //Smaato
    /**
     * This has the same value, 34, as AdCode.CODE_ADMOB_NATIVE, so codes from either class compare
     * equal.
     */
    public static final int AD_PROVIDER_TYPE_ADMOB_NATIVE = 34; //Admob Native
    public static final int AD_PROVIDER_TYPE_FLURRY_NATIVE = 22;
    public static final int AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO = 33;
    public static final int AD_PROVIDER_TYPE_FLURRY = 3;
    /**
     * The offer id constants are paired with name strings declared just below them, except the one
     * valued 105.
     */
    public static final int AD_OFFER_ID_GODAP = 106;
    public static final String AD_OFFER_NAME_GODAP = "godap_offer";
    public static final int AD_OFFER_ID_SKYVPN = 107;
    public static final String AD_OFFER_NAME_SKYVPN = "skyvpn_offer";
    public static final int AD_OFFER_ID_SKYVPN_NEW_VERSION = 105;
    /**
     * The values 97 to 104 form a descending block, and no other constant in this class uses that
     * range.
     */
    public static final int AD_PROVIDER_VIDEO_AFTER_INTERSTITIAL = 104;
    public static final int AD_PROVIDER_TYPE_PROMOTION = 103;
    public static final int AD_PROVIDER_TYPE_LOCATION = 102;
    public static final int AD_PROVIDER_TYPE_INHOUSE = 101;
    public static final int AD_PROVIDER_TYPE_GIANTOFFERWALL = 100;
    public static final int AD_PROVIDER_TYPE_SUPEROFFERWALL = 99;
    public static final int AD_PROVIDER_TYPE_INTERSTITIAL = 98;
    public static final int AD_PROVIDER_TYPE_APPNEXT_VIDEO = 45;//appnex video
    public static final int AD_PROVIDER_TYPE_MOTIVE = 46;
    public static final int AD_PROVIDER_TYPE_MOTIVE_VIDEO = 47;//moticve video
    public static final int AD_PROVIDER_TYPE_APP_NEXT = 38;
    public static final int AD_PROVIDER_TYPE_APPLIFT = 56;//appliflt
    public static final int AD_PROVIDER_TYPE_APP_OFFER_WALL_NATIVE = 97;
    public static final int AD_PROVIDER_TYPE_MEDIABRIX = 17;
    /**
     * The codes 325 to 327 have no case in either name method, so they come out as "325", "326"
     * and "327".
     */
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_INTERSTITIAL = 326;
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_VIDEO_NEW = 325;
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_VIDEO = 327;//ADS VIDEO
    public static final int AD_PROVIDER_TYPE_AMAZON = 26;
    public static final int AD_PROVIDER_TYPE_AMAZON_INTERSTITIAL = 1231;
    public static final int AD_PROVIDER_TYPE_PUBNATIVE = 27;
    public static final int AD_PROVIDER_TYPE_ADMOB = 28;
    public static final int AD_PROVIDER_TYPE_HYPRMX = 31;
    public static final int AD_PROVIDER_TYPE_HYPR_VIDEO = 49;
    public static final int AD_PROVIDER_TYPE_TREMOR = 32;
    public static final int AD_PROVIDER_TYPE_WAPS = 11;
    public static final int AD_PROVIDER_TYPE_YOUMI = 12;
    public static final int AD_PROVIDER_TYPE_DUOMEN = 14;
    public static final int AD_PROVIDER_TYPE_LIMEI = 13;
    public static final int AD_PROVIDER_TYPE_KP = 9;
    public static final int AD_PROVIDER_TYPE_GROW = 18;
    public static final int AD_PROVIDER_TYPE_GDT = 20;
    /**
     * This matches AdCode.CODE_FB_NATIVE (39), and it is one of the four codes isNativeAd accepts.
     */
    public static final int AD_PROVIDER_TYPE_FB_NATIVE = 39;
    public static final int AD_PROVIDER_TYPE_PERS_LY = 40;
    public static final int AD_PROVIDER_TYPE_PEANUTLABS = 41;//peanutLabs
    /**
     * The codes 5001 and 5002 fall to the numeric default in both name methods, and
     * isSuperOfferwallOffer returns true for them.
     */
    public static final int AD_PROVIDER_TYPE_REWARD_ADMOBNATIVE = 5001;
    public static final int AD_PROVIDER_TYPE_REWARD_FLURRYNATIVE = 5002;

    //Mopub
    public static final int AD_PROVIDER_TYPE_MOPUB_REWARDEDVIDEO = 110;
    public static final int AD_PROVIDER_TYPE_MOPUB_INTERSTITIAL = 111;
    /**
     * In this group only 112 is accepted by isNativeAd and named by getName ("MopubNative"). The
     * codes 110 and 111 print as numbers.
     */
    public static final int AD_PROVIDER_TYPE_MOPUB_NATIVE = 112;
    public static final int AD_PROVIDER_MOPUBNATIVE_SOW = 106;
    public static final int AD_PROVIDER_TYPE_SOW_PN_NATIVE = 122;//Pubnative
    public static final int AD_PROVIDER_TYPE_SOW_MO_NATIVE = 123;
    public static final int AD_PROVIDER_TYPE_VUNGLE_VIDEO = 120;
    /**
     * The codes from 1240 to 1249 get no names or classifications here, apart from
     * isSuperOfferwallOffer's default of true.
     */
    public static final int AD_PROVIDER_TYPE_INMOBI_NATIVE = 1240;
    public static final int AD_PROVIDER_TYPE_INMOBI_INTERSTITIAL = 1241;
    public static final int AD_PROVIDER_TYPE_INMOBI_VIDEO = 1242;
    public static final int AD_PROVIDER_TYPE_OPEN_AD_ADMOB = 1249;
    public static final int AD_PROVIDER_TYPE_SMAATO_NATIVE = 1243;
    public static final int AD_PROVIDER_TYPE_SMAATO_VIDEO = 1245;
    public static final int AD_PROVIDER_TYPE_FACEBOOK_BANNER = 1248;
    public static final int AD_PROVIDER_TYPE_SMAATO_INTERSTITIAL = 1246;
    public static final int AD_PROVIDER_TYPE_MSOWTIP = 1001;
    public static final int AD_PROVIDER_TYPE_NEW3 = 998;
    public static final int AD_PROVIDER_TYPE_MNATIVEINTERSTITIAL = 999;
    public static final int AD_PROVIDER_TYPE_VUNGLE_INTERSTITIAL = 130;
    public static final int AD_PROVIDER_TYPE_FYBER = 129;//Fyber

    public static final int AD_PROVIDER_TYPE_55 = 55;

    /**
     * Returns a readable name for the 24 codes with a case, and some of those names contain
     * spaces: 33 gives "Flurry Native Video". Any other int comes back as its decimal text, so 120
     * gives "120" and -1 gives "-1".
     */
    public static String getName(int type) {
        // This is the fallback value. The default branch assigns the same string again, so unknown
        // codes come out the same either way.
        String adName = "" + type;
        switch (type) {
            case AD_PROVIDER_TYPE_NONE:
                adName = "none";
                break;
            case AD_PROVIDER_TYPE_ADCOLONY:
                adName = "Adcolony";
                break;
            case AD_PROVIDER_TYPE_YOUMI:
                adName = "Youmi";
                break;
            case AD_PROVIDER_TYPE_MEDIABRIX:
                adName = "Mediabrix";
                break;
            case AD_PROVIDER_TYPE_GDT:
                adName = "Gdt";
                break;
            case AD_PROVIDER_TYPE_SUPEROFFERWALL:
                adName = "SUPEROFFERWALL";
                break;
            case AD_PROVIDER_TYPE_GIANTOFFERWALL:
                adName = "GIANTOFFERWALL";
                break;
            case AD_PROVIDER_TYPE_ADMOB:
                adName = "Admob";
                break;
            case AD_PROVIDER_TYPE_FLURRY:
                adName = "Flurry";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE:
                adName = "Flurry native";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO:
                adName = "Flurry Native Video";
                break;
            case AD_PROVIDER_TYPE_APPNEXT_VIDEO:
                adName = "AppNextVideo";
                break;
            case AD_PROVIDER_TYPE_APP_NEXT:
                adName = "AppNext";
                break;
            case AD_PROVIDER_TYPE_ADMOB_NATIVE:
                adName = "Admob Native";
                break;
            case AD_PROVIDER_TYPE_APPLOVIN_VIDEO:
                adName = "Applovin";
                break;
            case AD_PROVIDER_TYPE_INTERSTITIAL:
                adName = "INTERSTITIAL";
                break;
            case AD_PROVIDER_TYPE_FB_NATIVE:
                adName = "FacebookNative";
                break;
            // Only getName has this case. getAdNameForGALabel returns "112" for the same code.
            case AD_PROVIDER_TYPE_MOPUB_NATIVE:
                adName = "MopubNative";
                break;
            case AD_PROVIDER_TYPE_SMAATO:
                adName = "Smaato";
                break;
            case AD_PROVIDER_TYPE_AMAZON:
                adName = "Amazon";
                break;
            case AD_PROVIDER_TYPE_PUBNATIVE:
                adName = "Pubnative";
                break;
            case AD_PROVIDER_TYPE_HYPRMX:
                adName = "HyprMX";
                break;
            case AD_PROVIDER_TYPE_HYPR_VIDEO:
                adName = "HyprMXVideo";
                break;
            case AD_PROVIDER_TYPE_TREMOR:
                adName = "Tremor";
                break;

            default:
                adName = "" + type;
                break;
        }
        return adName;
    }

    //for transferring name to google analytics labels
    public static String getAdNameForGALabel(int type) {
        String adName = "";
        switch (type) {
            case AD_PROVIDER_TYPE_NONE:
                adName = "none";
                break;
            case AD_PROVIDER_TYPE_ADCOLONY:
                adName = "Adcolony";
                break;
            case AD_PROVIDER_TYPE_YOUMI:
                adName = "Youmi";
                break;
            case AD_PROVIDER_TYPE_MEDIABRIX:
                adName = "Mediabrix";
                break;
            case AD_PROVIDER_TYPE_GDT:
                adName = "Gdt";
                break;
            case AD_PROVIDER_TYPE_SUPEROFFERWALL:
                adName = "SUPEROFFERWALL";
                break;
            case AD_PROVIDER_TYPE_GIANTOFFERWALL:
                adName = "GIANTOFFERWALL";
                break;
            case AD_PROVIDER_TYPE_ADMOB:
                adName = "Admob";
                break;
            case AD_PROVIDER_TYPE_FLURRY:
                adName = "Flurry";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE:
                adName = "FlurryNative";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO:
                adName = "FlurryNativeVideo";
                break;
            case AD_PROVIDER_TYPE_APPNEXT_VIDEO:
                adName = "AppNextVideo";
                break;
            case AD_PROVIDER_TYPE_APP_NEXT:
                adName = "AppNext";
                break;
            case AD_PROVIDER_TYPE_ADMOB_NATIVE:
                adName = "AdmobNative";
                break;
            case AD_PROVIDER_TYPE_APPLOVIN_VIDEO:
                adName = "Applovin";
                break;
            case AD_PROVIDER_TYPE_FB_NATIVE:
                adName = "FacebookNative";
                break;
            case AD_PROVIDER_TYPE_SMAATO:
                adName = "Smaato";
                break;
            case AD_PROVIDER_TYPE_INTERSTITIAL:
                adName = "INTERSTITIAL";
                break;
            case AD_PROVIDER_TYPE_AMAZON:
                adName = "Amazon";
                break;
            case AD_PROVIDER_TYPE_PUBNATIVE:
                adName = "Pubnative";
                break;
            case AD_PROVIDER_TYPE_HYPRMX:
                adName = "HyprMX";
                break;
            case AD_PROVIDER_TYPE_HYPR_VIDEO:
                adName = "HyprMXVideo";
                break;
            case AD_PROVIDER_TYPE_TREMOR:
                adName = "Tremor";
                break;

            default:
                adName = "" + type;
                break;
        }
        return adName;
    }

    /**
     * Returns true for exactly four codes: 22, 34, 39 and 112. Other codes whose names mention
     * native return false, including 33, 106, 122, 123, 1240, 1243 and 5001.
     */
    public static boolean isNativeAd(int type) {
        if (type == AD_PROVIDER_TYPE_FLURRY_NATIVE || type == AD_PROVIDER_TYPE_ADMOB_NATIVE || type == AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE || type == AdProviderType.AD_PROVIDER_TYPE_MOPUB_NATIVE) {
            return true;
        }
        return false;
    }

    /**
     * Works as a deny list: 23 codes return false and every other int returns true. That includes
     * unknown values, 99 itself, and native codes such as 34 and 39. For example, 27 returns false
     * while 38 returns true. A new provider that must be excluded needs its own early return.
     */
    public static boolean isSuperOfferwallOffer(int adType) {
        // Each check compares a single value and returns at once, so the order of the checks does
        // not change the result.
        if (AD_PROVIDER_TYPE_NONE == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_FLURRY == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_ADCOLONY == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_WAPS == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_YOUMI == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_LIMEI == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_DUOMEN == adType) {
            return false;
        }
        // Code 15 is excluded here even though getName has no case for it and prints "15". The
        // same holds for 11, 13 and 14.
        if (AD_PROVIDER_TYPE_DIANLE == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_MEDIABRIX == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_GDT == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_FLURRY_NATIVE == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_APPNEXT_VIDEO == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_AMAZON == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_PUBNATIVE == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_ADMOB == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_HYPRMX == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_HYPR_VIDEO == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_APPLOVIN_VIDEO == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_PEANUTLABS == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_TAPRESEARCH == adType) {
            return false;
        }
        if (AD_PROVIDER_TYPE_POLLFISH == adType) {
            return false;
        }
        // Code 129 is the last exclusion. It likewise has no case in either name method.
        if (AD_PROVIDER_TYPE_FYBER == adType) {
            return false;
        }
        return true;
    }

}
