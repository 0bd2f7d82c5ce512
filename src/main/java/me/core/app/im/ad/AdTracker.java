package me.core.app.im.ad;

import app.stats.GaTracker;

/**
 * Reports ad events to analytics, labelled with the ad type and placement.
 */
public class AdTracker {
    /** For example ad type 34 at placement 39 gives "34_39". */
    public static String buildAdPlacementTag(int adType, String placement) {
        return adType + "_" + placement;
    }

    public static void reportEvent(String category, String action, String label) {
        GaTracker.getInstance().trackEvent(category, action, label);
    }
}
