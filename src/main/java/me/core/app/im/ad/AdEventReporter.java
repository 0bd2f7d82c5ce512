/*
 * Sends ad-related analytics events and holds no state of its own. The report*Ad methods delegate
 * to the track* methods. Each of those builds a small string map with page set to "splash" or
 * "others", plus fields for that event, and hands it to trackAdEvent. trackAdEvent sends the event
 * under category "OpenAppAdCategory" through both CommonTrackerKt.sendCommonDTEvent and
 * EventTrackerManager, labelled by buildAdPlacementTag, and then logs it. reportEvent and
 * reportMiraVoEvent send straight through CommonTrackerKt, but only when the app common config's
 * canReportEvent equals 1.
 */
package me.core.app.im.ad;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import analytics.EventTrackerManager;
import apptype.UrlConstants;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.phonenumberadbuy.event.CommonTrackerKt;
import me.syvovik.app.im.log.TZLog;

/*
 * 开屏广告相关事件上报
 */
public abstract class AdEventReporter {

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
      // The label is built here and built again for the second tracker. Both calls yield
      // "adType1249_adPos1053", so the two trackers get the same label, the same value 0 and the
      // same params map.
      String para = buildAdPlacementTag(1249, "1053");
      CommonTrackerKt.sendCommonDTEvent("OpenAppAdCategory", event, para, 0L, params);
      EventTrackerManager.getInstance().trackEvent("OpenAppAdCategory", event, buildAdPlacementTag(1249, "1053"), 0L, params);
      TZLog.d("AppOpenManager", "event = " + event + ", values=" + params);
   }

   // 第 2 位被置位时不带参数上报
   public static void trackAdEvent$default(String event, Map<String, String> params, int mask, Object marker) {
      // Example: trackTimeOut passes mask 2, and 2 & 2 = 2, so params is forced to null. A mask of
      // 0 would keep the caller's map as given.
      if ((mask & 2) != 0) {
         params = null;
      }

      trackAdEvent(event, params);
   }

   public static final void trackCloseAd(boolean isSplash, boolean isAutoClose, int showSeconds) {
      // Any caller that is not the splash screen is tagged "others". The boolean and the int are
      // stringified, so isSplash=true, isAutoClose=true and showSeconds=5 give {page=splash,
      // isAutoClose=true, showSeconds=5}.
      String page = isSplash ? "splash" : "others";
      trackAdEvent("close", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page), new Pair("isAutoClose", String.valueOf(isAutoClose)), new Pair("showSeconds", String.valueOf(showSeconds))}));
   }

   public static final void trackShowFail(boolean isSplash, String reason) {
      String page = isSplash ? "splash" : "others";
      // reason is put into the map exactly as the caller passed it.
      trackAdEvent("show_fail", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page), new Pair("reason", reason)}));
   }

   public static final void trackShowSuccess(boolean isSplash) {
      String page = isSplash ? "splash" : "others";
      trackAdEvent("show_success", kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair("page", page)}));
   }

   public static final void trackTimeOut() {
      // Sends "time_out" with no parameter map, because mask 2 nulls params on the way to
      // trackAdEvent.
      trackAdEvent$default("time_out", null, 2, null);
   }

   public static void reportEvent(String category, String action, String label) {
      // The gate compares against exactly 1, so any other value, including 0, drops the event
      // without logging.
      if (AppConfig.getInstance().getAppCommonConfig().canReportEvent == 1) {
         CommonTrackerKt.sendCommonDTEvent(category, action, label);
      }
   }

   public static void reportMiraVoEvent(String category, String action, String label, String videoType, String videoAction) {
      if (AppConfig.getInstance().getAppCommonConfig().canReportEvent == 1) {
         // tag is fixed to "video_offer", videoType goes in as title and videoAction goes under
         // the action key. category, action and label pass straight through, with a value of 0.
         Map data = new HashMap();
         data.put("tag", "video_offer");
         data.put("title", videoType);
         data.put("action ", videoAction);
         CommonTrackerKt.sendCommonDTEvent(category, action, label, 0L, data);
      }
   }
   public static String getReportUrl() {
      return UrlConstants.local("https://log-gateway.example/report/log/async");
   }

   /**
    * Joins fixed prefixes with the two arguments, so (1249, "1053") gives "adType1249_adPos1053".
    * A null placement appends the text "null".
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
