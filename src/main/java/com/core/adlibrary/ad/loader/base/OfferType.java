/*
 * Integer codes for an offer's kind, stored in DownloadNativeAdInfo.offerType; 0 means none, and 4
 * to 6 are the three survey variants.
 */
package com.core.adlibrary.ad.loader.base;

public class OfferType {
    public static final int OFFER_TYPE_NONE = 0;

    public static final int OFFER_TYPE_INSTALL = 1;
    public static final int OFFER_TYPE_NONINSTALL = 2;
    public static final int OFFER_TYPE_NATIVE = 3;
    public static final int OFFER_TYPE_SUPER_SURVEYS_WITH_PL = 4;
    public static final int OFFER_TYPE_SUPER_SURVEYS_WITH_TAPRESEARCH = 5;
    public static final int OFFER_TYPE_SUPER_SURVEYS_WITH_POLLFISH = 6;
}
