package analytics;

import app.stats.GaTracker;

/** Another name for the app's one tracker, GaTracker. */
public final class EventTrackerManager {
    public static GaTracker getInstance() {
        return GaTracker.getInstance();
    }

    public static GaTracker tracker() {
        return GaTracker.getInstance();
    }
}
