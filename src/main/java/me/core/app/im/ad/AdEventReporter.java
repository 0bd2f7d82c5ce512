package me.core.app.im.ad;

import java.util.Map;

import kotlin.Pair;

import analytics.EventTrackerManager;
import me.core.app.im.phonenumberadbuy.event.CommonTrackerKt;
import me.syvovik.app.im.log.TZLog;

/*
 * 开屏广告相关事件上报
 */
public abstract class AdEventReporter {

   /**
    * The report methods only forward to the matching track methods.
    */
   public static final void reportCloseAd(boolean isSplash, boolean isAutoClose, int showSeconds) {
      trackCloseAd(isSplash, isAutoClose, showSeconds);
   }

   public static final void reportShowFailAd(boolean isSplash, String reason) {
      trackShowFail(isSplash, reason);
   }

   public static final void reportShowSuccessAd(boolean isSplash) {
      trackShowSuccess(isSplash);
   }

   public static final void reportTimeOutAd() {
      trackTimeOut();
   }

   public static final void trackAdEvent(String event, Map<String, String> params) {
      // Both trackers get the same category, event, placement tag and params. The tag is built
      // once for each tracker.
      String para = AdEventReporter2.buildAdPlacementTag(1249, "1053");
      CommonTrackerKt.sendCommonDTEvent("OpenAppAdCategory", event, para, 0L, params);
      EventTrackerManager.getInstance().trackEvent("OpenAppAdCategory", event, AdEventReporter2.buildAdPlacementTag(1249, "1053"), 0L, params);
      TZLog.d("AppOpenManager", "event = " + event + ", values=" + params);
   }

   // 第 2 位被置位时不带参数上报
   public static void trackAdEvent$default(String event, Map<String, String> params, int mask, Object marker) {
      // Only bit 2 is checked. Other mask bits and the marker are ignored.
      if ((mask & 2) != 0) {
         params = null;
      }

      trackAdEvent(event, params);
   }

   public static final void trackCloseAd(boolean isSplash, boolean isAutoClose, int showSeconds) {
      // Any page that is not the splash screen is reported as "others".
      String page = isSplash ? "splash" : "others";
      trackAdEvent("close", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page), new Pair("isAutoClose", String.valueOf(isAutoClose)), new Pair("showSeconds", String.valueOf(showSeconds))}));
   }

   public static final void trackShowFail(boolean isSplash, String reason) {
      String page = isSplash ? "splash" : "others";
      trackAdEvent("show_fail", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page), new Pair("reason", reason)}));
   }

   public static final void trackShowSuccess(boolean isSplash) {
      String page = isSplash ? "splash" : "others";
      trackAdEvent("show_success", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page)}));
   }

   public static final void trackTimeOut() {
      // Mask 2 makes the time-out event go out with null params.
      trackAdEvent$default("time_out", null, 2, null);
   }
}
