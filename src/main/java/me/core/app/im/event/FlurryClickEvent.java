package me.core.app.im.event;

/**
 * Posted when a native ad is clicked.
 */
public class FlurryClickEvent {
}
