package me.core.app.im.event;

/**
 * Posted when the free SMS are used up.
 */
public class FreeSmsRunoutEvent {
}
