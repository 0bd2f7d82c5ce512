package app.analytics2

/** Receives named events with their values; AnalyticsEventLogger hands each event to it. */
interface EventLogger {
    fun logEvent(eventName: String, values: Map<String?, Any?>)
}
