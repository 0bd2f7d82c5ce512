package me.core.app.im.event;

/**
 * Posted when the user chooses to activate later.
 */
public class ActivateLaterEvent {
}
