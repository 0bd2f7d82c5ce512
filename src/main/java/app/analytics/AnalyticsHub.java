package app.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Holds the tracker GaTracker sends to. The default tracker writes each screen and event to the
 * log.
 */
public class AnalyticsHub implements AnalyticsTracker {
    public static final Companion Companion = new Companion();
    public static AnalyticsTracker tracker = new AnalyticsHub();

    @Override
    public AnalyticsTracker create(Context context) {
        return this;
    }

    @Override
    public void sendScreenName(String screenName) {
        Log.i("Analytics", "screen: " + screenName);
    }

    @Override
    public void sentEvent(String category, String action, String label, long value) {
        Log.i("Analytics", "event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public static final class Companion {
        public void init(Context context) {
            tracker = tracker.create(context);
        }
    }
}
