package me.core.app.im.event;

/**
 * Asks the native ad manager to drop its listener.
 */
public class FlurryNativeListenerSetNullEvent {
}
