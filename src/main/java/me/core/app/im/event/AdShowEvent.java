package me.core.app.im.event;

/**
 * Posted when an ad opens.
 */
public class AdShowEvent {
}
