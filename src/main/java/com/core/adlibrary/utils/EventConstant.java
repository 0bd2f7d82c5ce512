package com.core.adlibrary.utils;

import com.core.adlibrary.ad.tool.AdDTEventManager;

/**
 * Ad analytics events, handed to AdDTEventManager.
 */
public class EventConstant {

    public static void event(String category, String action, String label) {
        AdDTEventManager.getInstance().sendCommonDTEvent(category, action, label);
    }

    /** Label of an interstitial event, e.g. "28_25_ca-app-pub-x" for provider type, ad position, placement id. */
    public static String makeInterstitialLabel(int adProviderType, int adPosition, String placementId) {
        return adProviderType + "_" + adPosition + "_" + placementId;
    }
}
