/*
 * Forwards every logged event name and value map unchanged to EventTrackerManager.tracker().
 */
package analytics

import app.analytics2.EventLogger

class AnalyticsEventReporter : EventLogger {
    override fun logEvent(eventName: String, values: Map<String?, Any?>) {
        EventTrackerManager.tracker().track(eventName, values)
    }
}
