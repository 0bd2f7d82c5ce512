package me.core.app.im.event;

/**
 * Asks the chat to redraw its messages.
 */
public class MessageChatRefreshEvent {
}
