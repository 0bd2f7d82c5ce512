package app.analytics2

import app.resource.LogUtil2

object AnalyticsEventLogger {

    fun logEvent(eventName: String, values: Map<String, Any?>) {
        // With no tracker the event is only written to the log.
        CallRecordManager.getTracker()?.trackEvent(eventName, values)
        LogUtil2.logMessage(this, "logEvent eventName=$eventName, values=$values")
    }

}
