/*
 * Fans one tracking call out to a debug log, sendCommonDTEvent and EventTrackerManager, in that
 * order. Both channels get the same category, action, label and map, with 0 as the numeric value.
 */
package app.tracking

import analytics.EventTrackerManager
import me.core.app.im.phonenumberadbuy.event.sendCommonDTEvent
import me.syvovik.app.im.log.TZLog

/**
 * 统一订阅追踪事件工具类。
 *
 * 内部依次上报到两个通道：
 * - [sendCommonDTEvent]
 * - [EventTrackerManager]
 */
object EventTracker {

    /**
     * 记录事件日志，并上报到上述两个通道。
     */
    fun trackEvent(category: String, action: String = "", label: String = "", map: Map<String, Any>? = null) {
        TZLog.d("TrackUtil", "category=$category action=$action label=$label map=$map")
        sendCommonDTEvent(category, action, label, 0, map)
        EventTrackerManager.getInstance().track(category, action, label, 0, map)
    }
}
