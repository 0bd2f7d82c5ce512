/*
 * Top-level helpers that send each analytics event to two sinks: DTEvent, reached through
 * sendCommonDTEvent, and EventTrackerManager. The sendEvent overloads build the names for each
 * sink differently: single-name calls get an "And_" category prefix on the DTEvent side,
 * category-plus-name calls with three or four arguments join both into one EventTrackerManager
 * key, and the five-argument form passes category and action separately. All DTEvent traffic ends
 * in the five-argument sendCommonDTEvent, which adds the A/B test data.
 */
package me.core.app.im.phonenumberadbuy.event

import com.dt.client.android.analytics.DTEvent

import analytics.EventTrackerManager

import me.core.app.im.config.AppConfigClientHelper
import me.syvovik.app.im.log.TZLog

fun sendCommonDTEvent(category: String, eventName: String) {
    sendCommonDTEvent(category, eventName, "")
}

fun sendEvent(eventName: String) {
    TZLog.d("Tracker", "eventName = $eventName")
    sendCommonDTEvent("And_$eventName", "", "")
    EventTrackerManager.getInstance().trackEvent(eventName)
}

fun trackPageBackEvent(pageName: String) {
    EventTrackerManager.getInstance().trackEvent("page_back_" + pageName)
}

fun sendCommonDTEvent(category: String, eventName: String, label: String? = "") {
    sendCommonDTEvent(category, eventName, label, 0, null)
}

fun sendCommonDTEvent(category: String, eventName: String, label: String? = "", value: Long = 0, map: Map<String, Any?>? = null) {
    // 如果AB测试jsonArray不为空，就把它放到事件的参数字段中
    if (AppConfigClientHelper.abTestJSONArray != null) {
        // Copies the caller's map, or starts an empty one when it is null, so adding the key never
        // changes the caller's map; an existing "abtest" entry is overwritten.
        val values: MutableMap<String, Any?> = map?.toMutableMap() ?: mutableMapOf()
        values["abtest"] = AppConfigClientHelper.abTestJSONArray
        DTEvent.event(category, eventName, label, value, values)
    } else {
        DTEvent.event(category, eventName, label, value, map)
    }
}

fun sendEvent(eventName: String, map: Map<String, Any?>?) {
    TZLog.d("Tracker", "eventName = $eventName values = $map")
    if (map != null) {
        sendCommonDTEvent("And_$eventName", "", "", 0, map)
        EventTrackerManager.getInstance().track(eventName, map)
    } else {
        sendEvent(eventName)
    }
}

fun sendEvent(category: String, eventName: String, map: Map<String, Any?>?) {
    sendEvent(category, eventName, "", map)
}

private fun sendEvent(category: String, eventName: String, label: String?, map: Map<String, Any?>?) {
    TZLog.d("Tracker", "category=$category, eventName=$eventName, label=$label, values=$map")
    if (map != null) {
        sendCommonDTEvent(category, eventName, label, 0, map)
        // The key is a plain join with no separator: "adUserCategory" + "PayNumberSuccess" gives
        // "adUserCategoryPayNumberSuccess".
        EventTrackerManager.getInstance().track(category + eventName, map)
    } else {
        sendCommonDTEvent(category, eventName, label)
        EventTrackerManager.getInstance().trackEvent(category + eventName)
    }
}

fun sendEvent(category: String, action: String, label: String? = "", value: Long = 0, map: Map<String, Any?>? = null) {
    sendCommonDTEvent(category, action, label, value, map)
    EventTrackerManager.getInstance().track(category, action, label, value, map)
}
