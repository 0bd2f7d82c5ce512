package me.core.app.im.event;

/**
 * Posted when the favorite call history has been read.
 */
public class FavoriteCallHistoryReadedEvent {
}
