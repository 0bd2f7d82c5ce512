package me.core.app.im.event;

/**
 * Posted when the state of a conference call changes.
 */
public class ConferenceCallStateEvent {
}
