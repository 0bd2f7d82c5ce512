/*
 * Time source whose markNow delegates to Kotlin's monotonic source; SdkCompat returns it from SDK
 * 26 up.
 */
package app.compat;

public final class PlatformTimeSource implements kotlin.time.TimeSource {
    public kotlin.time.TimeMark markNow() {
        return ((kotlin.time.TimeSource) kotlin.time.TimeSource.Monotonic.INSTANCE).markNow();
    }
}
