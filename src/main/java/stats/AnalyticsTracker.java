package stats;

import app.stats.GaTracker;

/** Another name for the app's one tracker, GaTracker. */
public final class AnalyticsTracker {
    public static GaTracker getInstance() {
        return GaTracker.getInstance();
    }
}
