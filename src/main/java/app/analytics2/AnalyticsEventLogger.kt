/*
 * Sends each event to the hub's reporter, if one is set, and then logs its name and values.
 */
package app.analytics2

import app.resource.LogUtil2
import reporting.AnalyticsHub

object AnalyticsEventLogger {

    fun logEvent(eventName: String, values: Map<String?, Any?>) {
        AnalyticsHub.instance.eventReporter?.logEvent(eventName, values)
        LogUtil2.logMessage(this, "logEvent eventName=$eventName, values=$values")
    }

}
