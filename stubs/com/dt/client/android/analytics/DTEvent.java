// Stand-in for the analytics SDK's DTEvent (com.dt.client.android.analytics), which is not served.
// Events are accepted and dropped.
package com.dt.client.android.analytics;

import java.util.Map;

public class DTEvent {

	public static void event(String category, String action, String label) {
	}

	public static void event(String category, String action, String label, Number value) {
	}

	public static void event(String category, String action, String label, Number value, Map<String, ?> params) {
	}
}
