package app.tracking;

import me.core.app.im.ad.AdEventReporter;

/** The label of an ad event: ad type and placement, e.g. "adType34_adPos15". */
public class AdPositionFormatter {
    public static String format(int adType, int adPosition) {
        return AdEventReporter.buildAdPlacementTag(adType, String.valueOf(adPosition));
    }
}
