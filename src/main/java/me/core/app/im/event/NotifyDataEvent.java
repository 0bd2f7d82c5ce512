package me.core.app.im.event;

/**
 * Posted when a user profile was downloaded.
 */
public class NotifyDataEvent {
}
