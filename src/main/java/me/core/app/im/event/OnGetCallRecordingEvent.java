package me.core.app.im.event;

/**
 * Posted when the call recordings were read.
 */
public class OnGetCallRecordingEvent {
}
