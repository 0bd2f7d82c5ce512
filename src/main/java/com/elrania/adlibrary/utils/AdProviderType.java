/*
 * Integer codes for ad providers, placement kinds and offerwall offers, with four static lookups
 * over them. getName and getAdNameForGALabel turn a code into a display string and fall back to
 * its decimal number when there is no case for it. isNativeAd and isSuperOfferwallOffer sort a
 * code into a category. The codes are plain ints that are not unique across groups:
 * AD_PROVIDER_MOPUBNATIVE_SOW and AD_OFFER_ID_GODAP both equal 106. Any code that checks one of
 * these values therefore cannot tell the two apart.
 */
package com.elrania.adlibrary.utils;

public class AdProviderType {
    /**
     * None of these four-digit codes, nor the Unity Ads codes 325 to 327, has a case in either
     * name method or in isNativeAd. For example, getName(1243) returns "1243" and isNativeAd(1240)
     * is false. None is excluded by isSuperOfferwallOffer, so each of them is counted as a
     * super-offerwall offer.
     */
    public static final int AD_PROVIDER_TYPE_SMAATO_NATIVE = 1243;
    public static final int AD_PROVIDER_TYPE_SMAATO_VIDEO = 1245;
    public static final int AD_PROVIDER_TYPE_FACEBOOK_INTERSTITIAL = 1236;
    public static final int AD_PROVIDER_TYPE_FACEBOOK_VIDEO = 1237;
    public static final int AD_PROVIDER_TYPE_ADCOLONY_INTERSTITIAL = 1238;
    public static final int AD_PROVIDER_TYPE_AMAZON_INTERSTITIAL = 1231;
    public static final int AD_PROVIDER_TYPE_APPLOVIN_INTERSTITIAL = 1239;
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_INTERSTITIAL = 326;
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_VIDEO = 327;
    public static final int AD_PROVIDER_TYPE_UNITY_ADS_VIDEO_NEW = 325;
    public static final int AD_PROVIDER_TYPE_SMAATO_INTERSTITIAL = 1246;
    public static final int AD_PROVIDER_TYPE_INMOBI_NATIVE = 1240;
    public static final int AD_PROVIDER_TYPE_INMOBI_INTERSTITIAL = 1241;
    public static final int AD_PROVIDER_TYPE_INMOBI_VIDEO = 1242;

    /**
     * Several of these small codes have no name case and fall back to their number. For example,
     * getName(6) for SUPERSONIC gives "6", and getName(46) for MOTIVE gives "46". By contrast,
     * APPOW_MOTIVE (48) does map to "Motive".
     */
    public static final int AD_PROVIDER_TYPE_SPONSORPAY = 2;
    public static final int AD_PROVIDER_TYPE_TAPJOY = 1;
    public static final int AD_PROVIDER_TYPE_FLURRY = 3;
    public static final int AD_PROVIDER_TYPE_FLURRY_NATIVE = 22;
    public static final int AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO = 33;
    public static final int AD_PROVIDER_TYPE_ADCOLONY = 4;
    public static final int AD_PROVIDER_TYPE_GDT = 20;
    public static final int AD_PROVIDER_TYPE_AARKI  = 5;
    public static final int AD_PROVIDER_TYPE_SUPERSONIC = 6;
    public static final int AD_PROVIDER_TYPE_KP = 9;
    public static final int AD_PROVIDER_TYPE_WAPS = 11;
    public static final int AD_PROVIDER_TYPE_YOUMI = 12;
    public static final int AD_PROVIDER_TYPE_LIMEI = 13;
    public static final int AD_PROVIDER_TYPE_DUOMEN = 14;
    public static final int AD_PROVIDER_TYPE_DIANLE = 15;
    public static final int AD_PROVIDER_TYPE_GROW = 18;
    public static final int AD_PROVIDER_TYPE_MEDIABRIX = 17;
    public static final int AD_PROVIDER_TYPE_TREMOR = 32;
    public static final int AD_PROVIDER_TYPE_AMAZON = 26;
    public static final int AD_PROVIDER_TYPE_PUBNATIVE = 27;
    public static final int AD_PROVIDER_TYPE_ADMOB = 28;
    public static final int AD_PROVIDER_TYPE_HYPRMX = 31;
    public static final int AD_PROVIDER_TYPE_FYBER = 129;
    public static final int AD_PROVIDER_TYPE_APPLOVIN_VIDEO = 36;
    public static final int AD_PROVIDER_TYPE_ADMOB_NATIVE = 34;
    public static final int AD_PROVIDER_TYPE_APP_NEXT = 38;
    public static final int AD_PROVIDER_TYPE_FB_NATIVE = 39;
    public static final int AD_PROVIDER_TYPE_PERS_LY = 40;
    public static final int AD_PROVIDER_TYPE_PEANUTLABS = 41;
    public static final int AD_PROVIDER_TYPE_TAPRESEARCH = 42;
    public static final int AD_PROVIDER_TYPE_POLLFISH = 43;
    public static final int AD_PROVIDER_TYPE_SMAATO = 44;
    public static final int AD_PROVIDER_TYPE_APPNEXT_VIDEO = 45;
    public static final int AD_PROVIDER_TYPE_HYPR_VIDEO = 49;
    public static final int AD_PROVIDER_TYPE_MOTIVE = 46;
    public static final int AD_PROVIDER_TYPE_MOTIVE_VIDEO = 47;
    public static final int AD_PROVIDER_TYPE_APPOW_MOTIVE = 48;
    public static final int AD_PROVIDER_TYPE_NEW3 = 998;
    public static final int AD_PROVIDER_TYPE_MNATIVEINTERSTITIAL = 999;
    public static final int AD_PROVIDER_TYPE_MSOWTIP = 1001;
    public static final int AD_PROVIDER_TYPE_ADMOB_REWARDEDVIDEO = 118;


    /**
     * INTERSTITIAL, SUPEROFFERWALL and GIANTOFFERWALL are named in both name methods.
     * VIDEO_AFTER_INTERSTITIAL and the two Vungle codes fall back to their numbers, for example
     * "104".
     */
    public static final int AD_PROVIDER_TYPE_INTERSTITIAL = 98;
    public static final int AD_PROVIDER_TYPE_SUPEROFFERWALL = 99;
    public static final int AD_PROVIDER_TYPE_GIANTOFFERWALL = 100;
    public static final int AD_PROVIDER_VIDEO_AFTER_INTERSTITIAL = 104;
    public static final int AD_PROVIDER_TYPE_VUNGLE_VIDEO = 120;
    public static final int AD_PROVIDER_TYPE_VUNGLE_INTERSTITIAL = 130;

    //Mopub
    public static final int AD_PROVIDER_TYPE_MOPUB_REWARDEDVIDEO = 110;
    public static final int AD_PROVIDER_TYPE_MOPUB_INTERSTITIAL = 111;
    public static final int AD_PROVIDER_TYPE_MOPUB_NATIVE = 112;
    //Application else
    public static final int AD_PROVIDER_TYPE_INHOUSE = 101;
    public static final int AD_PROVIDER_TYPE_LOCATION = 102;
    public static final int AD_PROVIDER_TYPE_PROMOTION = 103;

    /**
     * Although this code sits in a native group, isNativeAd(97) is false.
     */
    public static final int AD_PROVIDER_TYPE_APP_OFFER_WALL_NATIVE = 97;


    //SOW
    public static final int AD_PROVIDER_TYPE_SOW_PN_NATIVE = 122;
    public static final int AD_PROVIDER_TYPE_SOW_MO_NATIVE = 123;
    public static final int AD_PROVIDER_MOPUBNATIVE_SOW = 106;


    /**
     * getName maps 51 to 54 onto the same digits the fallback would produce. 55 and APPLIFT (56)
     * get "55" and "56" through the fallback, so all six give their plain number either way.
     */
    public static final int AD_PROVIDER_TYPE_51 = 51;
    public static final int AD_PROVIDER_TYPE_52 = 52;
    public static final int AD_PROVIDER_TYPE_53 = 53;
    public static final int AD_PROVIDER_TYPE_54 = 54;
    public static final int AD_PROVIDER_TYPE_55 = 55;
    public static final int AD_PROVIDER_TYPE_APPLIFT = 56;


    /**
     * These codes are not matched by any method here, so getName(5001) returns "5001".
     */
    public static final int AD_PROVIDER_TYPE_REWARD_ADMOBNATIVE = 5001;
    public static final int AD_PROVIDER_TYPE_REWARD_FLURRYNATIVE = 5002;
    public static final int AD_PROVIDER_TYPE_REWARD_CLICK_NATIVE = 5010;

    /**
     * getName and getAdNameForGALabel give "none" for this code, and isSuperOfferwallOffer returns
     * false for it.
     */
    public static final int AD_PROVIDER_TYPE_NONE = 0;

    //Offerwall ID
    public static final String AD_OFFER_NAME_SKYVPN = "skyvpn_offer";
    public static final int AD_OFFER_ID_SKYVPN_NEW_VERSION = 105;
    public static final int AD_OFFER_ID_SKYVPN = 107;

    //Offerwall ID
    public static final String AD_OFFER_NAME_GODAP = "godap_offer";
    public static final int AD_OFFER_ID_GODAP = 106;

    /**
     * The result starts as the decimal form of the code and is replaced only when a case matches.
     * So any unlisted or negative value comes back as its digits: getName(999) gives "999" and
     * getName(-5) gives "-5". Multi-word names keep spaces here, for example "Flurry Native Video"
     * for 33.
     */
    public static String getName(int adProviderType) {
        String name = "" + adProviderType;
        switch (adProviderType) {
            case AD_PROVIDER_TYPE_NONE:
                name = "none";
                break;
            case AD_PROVIDER_TYPE_TAPJOY:
                name = "Tapjoy";
                break;
            case AD_PROVIDER_TYPE_SPONSORPAY:
                name = "Sponsorpay";
                break;
            case AD_PROVIDER_TYPE_FLURRY:
                name = "Flurry";
                break;
            case AD_PROVIDER_TYPE_ADCOLONY:
                name = "Adcolony";
                break;
            case AD_PROVIDER_TYPE_AARKI:
                name = "Aarki";
                break;
            case AD_PROVIDER_TYPE_MEDIABRIX:
                name = "Mediabrix";
                break;
            case AD_PROVIDER_TYPE_GDT:
                name = "Gdt";
                break;
            case AD_PROVIDER_TYPE_YOUMI:
                name = "Youmi";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE:
                name = "Flurry native";
                break;
            case AD_PROVIDER_TYPE_APPLOVIN_VIDEO:
                name = "Applovin";
                break;
            case AD_PROVIDER_TYPE_ADMOB_NATIVE:
                name = "Admob Native";
                break;
            case AD_PROVIDER_TYPE_APP_NEXT:
                name = "AppNext";
                break;
            case AD_PROVIDER_TYPE_FB_NATIVE:
                name = "FacebookNative";
                break;
            case AD_PROVIDER_TYPE_ADMOB:
                name = "Admob";
                break;
            case AD_PROVIDER_TYPE_PUBNATIVE:
                name = "Pubnative";
                break;
            case AD_PROVIDER_TYPE_APPNEXT_VIDEO:
                name = "AppNextVideo";
                break;
            case AD_PROVIDER_TYPE_HYPRMX:
                name = "HyprMX";
                break;
            case AD_PROVIDER_TYPE_HYPR_VIDEO:
                name = "HyprMXVideo";
                break;
            case AD_PROVIDER_TYPE_TREMOR:
                name = "Tremor";
                break;
            case AD_PROVIDER_TYPE_AMAZON:
                name = "Amazon";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO:
                name = "Flurry Native Video";
                break;
            case AD_PROVIDER_TYPE_SMAATO:
                name = "Smaato";
                break;
            case AD_PROVIDER_TYPE_APPOW_MOTIVE:
                name = "Motive";
                break;
            case AD_PROVIDER_TYPE_INTERSTITIAL:
                name = "INTERSTITIAL";
                break;
            case AD_PROVIDER_TYPE_SUPEROFFERWALL:
                name = "SUPEROFFERWALL";
                break;
            case AD_PROVIDER_TYPE_MOPUB_NATIVE:
                name = "MopubNative";
                break;
            case AD_PROVIDER_TYPE_GIANTOFFERWALL:
                name = "GIANTOFFERWALL";
                break;
            case AD_PROVIDER_TYPE_51:
                name = "51";
                break;
            case AD_PROVIDER_TYPE_52:
                name = "52";
                break;
            case AD_PROVIDER_TYPE_53:
                name = "53";
                break;
            case AD_PROVIDER_TYPE_54:
                name = "54";
                break;
        }
        return name;
    }

    /**
     * Uses the same number fallback as getName, but the multi-word labels have no spaces: 22 gives
     * "FlurryNative", 34 gives "AdmobNative" and 33 gives "FlurryNativeVideo". This method has no
     * case for APPOW_MOTIVE or MOPUB_NATIVE, so 48 gives "48" and 112 gives "112".
     */
    public static String getAdNameForGALabel(int adProviderType) {
        String name = "" + adProviderType;
        switch (adProviderType) {
            case AD_PROVIDER_TYPE_NONE:
                name = "none";
                break;
            case AD_PROVIDER_TYPE_TAPJOY:
                name = "Tapjoy";
                break;
            case AD_PROVIDER_TYPE_SPONSORPAY:
                name = "Sponsorpay";
                break;
            case AD_PROVIDER_TYPE_FLURRY:
                name = "Flurry";
                break;
            case AD_PROVIDER_TYPE_ADCOLONY:
                name = "Adcolony";
                break;
            case AD_PROVIDER_TYPE_AARKI:
                name = "Aarki";
                break;
            case AD_PROVIDER_TYPE_MEDIABRIX:
                name = "Mediabrix";
                break;
            case AD_PROVIDER_TYPE_GDT:
                name = "Gdt";
                break;
            case AD_PROVIDER_TYPE_YOUMI:
                name = "Youmi";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE:
                name = "FlurryNative";
                break;
            case AD_PROVIDER_TYPE_APPLOVIN_VIDEO:
                name = "Applovin";
                break;
            case AD_PROVIDER_TYPE_ADMOB_NATIVE:
                name = "AdmobNative";
                break;
            case AD_PROVIDER_TYPE_APP_NEXT:
                name = "AppNext";
                break;
            case AD_PROVIDER_TYPE_APPNEXT_VIDEO:
                name = "AppNextVideo";
                break;
            case AD_PROVIDER_TYPE_FB_NATIVE:
                name = "FacebookNative";
                break;
            case AD_PROVIDER_TYPE_ADMOB:
                name = "Admob";
                break;
            case AD_PROVIDER_TYPE_PUBNATIVE:
                name = "Pubnative";
                break;
            case AD_PROVIDER_TYPE_HYPRMX:
                name = "HyprMX";
                break;
            case AD_PROVIDER_TYPE_HYPR_VIDEO:
                name = "HyprMXVideo";
                break;
            case AD_PROVIDER_TYPE_TREMOR:
                name = "Tremor";
                break;
            case AD_PROVIDER_TYPE_AMAZON:
                name = "Amazon";
                break;
            case AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO:
                name = "FlurryNativeVideo";
                break;
            case AD_PROVIDER_TYPE_SMAATO:
                name = "Smaato";
                break;
            case AD_PROVIDER_TYPE_INTERSTITIAL:
                name = "INTERSTITIAL";
                break;
            case AD_PROVIDER_TYPE_SUPEROFFERWALL:
                name = "SUPEROFFERWALL";
                break;
            case AD_PROVIDER_TYPE_GIANTOFFERWALL:
                name = "GIANTOFFERWALL";
                break;
            case AD_PROVIDER_TYPE_51:
                name = "51";
                break;
            case AD_PROVIDER_TYPE_52:
                name = "52";
                break;
            case AD_PROVIDER_TYPE_53:
                name = "53";
                break;
            case AD_PROVIDER_TYPE_54:
                name = "54";
                break;
        }
        return name;
    }

    /**
     * Only four codes count as native: 34, 39, 22 and 112. Every other value gives false,
     * including native-looking codes such as 33, 122, 123, 1240 and 1243.
     */
    public static boolean isNativeAd(int adProviderType) {
        boolean isNative = false;
        switch (adProviderType) {
            case AD_PROVIDER_TYPE_ADMOB_NATIVE:
            case AD_PROVIDER_TYPE_FB_NATIVE:
            case AD_PROVIDER_TYPE_FLURRY_NATIVE:
            case AD_PROVIDER_TYPE_MOPUB_NATIVE:
                isNative = true;
                break;
        }
        return isNative;
    }

    /**
     * Works by exclusion: each of the 24 listed codes returns false, and every other int falls
     * through to true. For example, SPONSORPAY (2), AARKI (5), ADMOB_NATIVE (34), FB_NATIVE (39)
     * and an unknown code such as 7 all return true. The FLURRY_NATIVE (22) and APPNEXT_VIDEO (45)
     * checks return false.
     */
    public static boolean isSuperOfferwallOffer(int adProviderType) {
        if (AD_PROVIDER_TYPE_NONE == adProviderType) return false;
        if (AD_PROVIDER_TYPE_TAPJOY == adProviderType) return false;
        if (AD_PROVIDER_TYPE_FLURRY == adProviderType) return false;
        if (AD_PROVIDER_TYPE_ADCOLONY == adProviderType) return false;
        if (AD_PROVIDER_TYPE_WAPS == adProviderType) return false;
        if (AD_PROVIDER_TYPE_YOUMI == adProviderType) return false;
        if (AD_PROVIDER_TYPE_LIMEI == adProviderType) return false;
        if (AD_PROVIDER_TYPE_DUOMEN == adProviderType) return false;
        if (AD_PROVIDER_TYPE_DIANLE == adProviderType) return false;
        if (AD_PROVIDER_TYPE_MEDIABRIX == adProviderType) return false;
        if (AD_PROVIDER_TYPE_GDT == adProviderType) return false;
        if (AD_PROVIDER_TYPE_FLURRY_NATIVE == adProviderType) return false;
        if (AD_PROVIDER_TYPE_APPNEXT_VIDEO == adProviderType) return false;
        if (AD_PROVIDER_TYPE_AMAZON == adProviderType) return false;
        if (AD_PROVIDER_TYPE_PUBNATIVE == adProviderType) return false;
        if (AD_PROVIDER_TYPE_ADMOB == adProviderType) return false;
        if (AD_PROVIDER_TYPE_HYPRMX == adProviderType) return false;
        if (AD_PROVIDER_TYPE_HYPR_VIDEO == adProviderType) return false;
        if (AD_PROVIDER_TYPE_FLURRY_NATIVE_VIDEO == adProviderType) return false;
        if (AD_PROVIDER_TYPE_APPLOVIN_VIDEO == adProviderType) return false;
        if (AD_PROVIDER_TYPE_PEANUTLABS == adProviderType) return false;
        if (AD_PROVIDER_TYPE_TAPRESEARCH == adProviderType) return false;
        if (AD_PROVIDER_TYPE_POLLFISH == adProviderType) return false;
        if (AD_PROVIDER_TYPE_FYBER == adProviderType) return false;
        // Reached by any code not rejected above, including the four-digit provider codes and the
        // offerwall ids.
        return true;
    }
}
