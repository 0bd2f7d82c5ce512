package me.core.app.im.event;

/**
 * Posted when a call recording was found for a call transaction.
 */
public class GetCallRecordingByTransactionEvent {
}
