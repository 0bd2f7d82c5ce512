/*
 * Declares one event-logging call that takes a category, action, label, numeric value and
 * parameter map. It also has a static helper that substitutes defaults for omitted arguments
 * before delegating to that call.
 */
package app.logging;

import java.util.Map;

/**
 * Event logging interface.
 */
public interface EventLogger {

    void logEvent(String category, String action, String label, long value, Map<String, String> params);

    /**
     * Mirrors Kotlin default-args bridge — caller omits label / value / params
     * (use empty-string / 0 / null placeholders to mimic Kotlin defaults).
     */
    abstract class EventLoggerDefaults {
        public static void logEvent(EventLogger receiver,
                                    String category, String action, String label, long value,
                                    Map<String, String> params,
                                    int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
            }
            // Mask bits choose which arguments are replaced: 4 sets label, 8 sets value, 16 sets
            // params. For example, mask 12 logs label "" and value 0 but keeps params.
            if ((mask & 4) != 0) label = "";
            if ((mask & 8) != 0) value = 0L;
            if ((mask & 16) != 0) params = null;
            receiver.logEvent(category, action, label, value, params);
        }
    }
}
