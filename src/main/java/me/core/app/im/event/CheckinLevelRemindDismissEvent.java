package me.core.app.im.event;

/**
 * Posted when the check-in level dialog closes.
 */
public class CheckinLevelRemindDismissEvent {
}
