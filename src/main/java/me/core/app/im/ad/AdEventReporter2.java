package me.core.app.im.ad;

import java.util.HashMap;
import java.util.Map;

import apptype.UrlConstants;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.phonenumberadbuy.event.CommonTrackerKt;

/**
 * Every report is gated on canReportEvent == 1. Any other value drops the event silently.
 */
public abstract class AdEventReporter2 {

    public static void reportEvent(String category, String action, String label) {
        if (AppConfig.getInstance().getAppCommonConfig().canReportEvent == 1) {
            CommonTrackerKt.sendCommonDTEvent(category, action, label);
        }
    }

    public static void reportMiraVoEvent(String category, String action, String label, String videoType, String videoAction) {
        if (AppConfig.getInstance().getAppCommonConfig().canReportEvent == 1) {
            Map data = new HashMap();
            data.put("tag", "video_offer");
            data.put("title", videoType);
            // The key contains a trailing space, so consumers must match "action " exactly.
            data.put("action ", videoAction);
            CommonTrackerKt.sendCommonDTEvent(category, action, label, 0L, data);
        }
    }
    public static String getReportUrl() {
        return UrlConstants.local("https://log-gateway.example/report/log/async");
    }

    /**
     * Example: adType 34, placement "2" gives "adType34_adPos2". A null placement gives
     * "adType34_adPosnull".
     */
    public static String buildAdPlacementTag(int adType, String placement) {
        StringBuilder sb = new StringBuilder();
        sb.append("adType");
        sb.append(adType);
        sb.append("_");
        sb.append("adPos");
        sb.append(placement);
        return sb.toString();
    }
}
