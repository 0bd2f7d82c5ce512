package app.analytics;

import android.content.Context;

/**
 * create is an instance method, so an existing tracker is needed to make another.
 */
public interface AnalyticsTracker {
    
    // factory method
    AnalyticsTracker create(Context context);
    
    // sends the screen name
    void sendScreenName(String screenName);

    // sends an event
    void sentEvent(String category, String action, String label, long value);
}
