package me.core.app.im.event;

/**
 * Posted when the user taps the not-yet-loaded count at the top of a chat, to load the earlier messages.
 */
public class ChatUnloadClickEvent {
}
