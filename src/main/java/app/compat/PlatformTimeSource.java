package app.compat;

/**
 * SdkCompat.timeSource picks this at SDK 26 or above, or when unknown.
 */
public final class PlatformTimeSource implements kotlin.time.a_2 {}
