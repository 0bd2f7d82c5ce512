package me.core.app.im.event;

/**
 * Posted when the user taps the unread count at the top of a chat, to show the unread messages.
 */
public class ChatUnreadClickEvent {
}
