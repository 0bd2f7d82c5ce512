package me.core.app.im.tracker;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the FirebaseAnalytics instance that FirebaseAnalyticsPropertyReference reads and writes.
 */
public class FirebaseAnalyticsHolder {
    public FirebaseAnalytics firebaseAnalytics;
}
