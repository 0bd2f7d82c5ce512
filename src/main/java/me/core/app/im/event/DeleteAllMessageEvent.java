package me.core.app.im.event;

/**
 * Posted after all messages were deleted.
 */
public class DeleteAllMessageEvent {
}
