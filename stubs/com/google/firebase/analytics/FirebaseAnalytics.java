// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics, not served): events are accepted and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static class Event {
		public static final String APP_OPEN = "app_open";
		public static final String LOGIN = "login";
		public static final String SELECT_CONTENT = "select_content";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
	}

	public static class Param {
		public static final String METHOD = "method";
		public static final String CURRENCY = "currency";
		public static final String ITEM_ID = "item_id";
		public static final String VALUE = "value";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
	}
}
