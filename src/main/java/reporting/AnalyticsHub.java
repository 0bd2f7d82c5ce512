package reporting;

import app.analytics2.EventLogger;

/** Holds the reporter that named analytics events (AnalyticsEventLogger) are handed to; none until set. */
public class AnalyticsHub {
    public static final AnalyticsHub instance = new AnalyticsHub();

    private EventLogger eventReporter;

    public EventLogger getEventReporter() {
        return eventReporter;
    }

    public void setEventReporter(EventLogger eventReporter) {
        this.eventReporter = eventReporter;
    }
}
