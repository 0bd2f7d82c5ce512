package com.dt.client.android.analytics;

import java.util.Map;

/**
 * Analytics events: category, action, label, an optional value and optional parameters, handed
 * to DTEventManager.
 */
public class DTEvent {

    public static void event(String category, String action, String label) {
        event(category, action, label, 0, null);
    }

    public static void event(String category, String action, String label, Number value) {
        event(category, action, label, value, null);
    }

    public static void event(String category, String action, String label, Number value, Map<String, ?> params) {
        DTEventManager.log(category, action, label, value, params);
    }
}
