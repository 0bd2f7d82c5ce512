package me.core.app.im.event;

/**
 * Posted when the multi-rate area list has been read.
 */
public class MultiRatesAreaReadCompleteEvent {
}
