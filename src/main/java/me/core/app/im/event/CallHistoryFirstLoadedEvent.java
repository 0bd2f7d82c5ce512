package me.core.app.im.event;

/**
 * Posted once the call history has been read for the first time.
 */
public class CallHistoryFirstLoadedEvent {
}
