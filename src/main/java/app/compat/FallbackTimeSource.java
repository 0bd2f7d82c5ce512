/*
 * Time source whose marks all come from Kotlin's monotonic time source; SdkCompat picks it below
 * SDK 26.
 */
package app.compat;

public final class FallbackTimeSource implements kotlin.time.TimeSource {
    public kotlin.time.TimeMark markNow() {
        return ((kotlin.time.TimeSource) kotlin.time.TimeSource.Monotonic.INSTANCE).markNow();
    }
}
