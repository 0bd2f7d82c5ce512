package me.core.app.im.util;

import java.util.Locale;

/**
 * Lengths of voice messages.
 */
public class ToolsForVoice {

    /** Milliseconds, rounded up to whole seconds, as "m:ss". */
    public static String FormatVoiceTime(long millis) {
        long seconds = (Math.max(millis, 0) + 999) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
