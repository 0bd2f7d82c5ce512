package app.analytics.core.base.tracker;

import app.stats.GaTracker;

/** Another name for the app's one tracker, GaTracker; the static methods serve Kotlin callers. */
public final class EventTracker {
    public static final GaTracker INSTANCE = GaTracker.getInstance();

    public static GaTracker getInstance() {
        return INSTANCE;
    }

    public static void trackNonEmptyEvent(String name) {
        INSTANCE.trackNonEmptyEvent(name);
    }

    public static void trackEventWithProperty(String name, String key, String value) {
        INSTANCE.sendEvent("event", name, key + "=" + value, 0L);
    }
}
