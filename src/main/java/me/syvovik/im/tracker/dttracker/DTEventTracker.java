/*
 * Forwards analytics calls to DTEvent.event: a screen name becomes an event with category
 * screen_view, the name as action, an empty label and value 0, and create returns this same
 * instance, ignoring the context.
 */
package me.syvovik.im.tracker.dttracker;

import android.content.Context;

import com.dt.client.android.analytics.DTEvent;

import app.analytics.AnalyticsTracker;

public final class DTEventTracker implements AnalyticsTracker {

    @Override
    public void sendScreenName(String screenName) {
        sendEvent("screen_view", screenName, "");
    }

    @Override
    public void sentEvent(String category, String action, String label, long value) {
        DTEvent.event(category, action, label, value);
    }

    public void sendEvent(String category, String action, String label) {
        sentEvent(category, action, label, 0);
    }

    @Override
    public AnalyticsTracker create(Context ctx) {
        return this;
    }
}
