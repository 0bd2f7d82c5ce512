package me.core.app.im.event;

/**
 * Posted after a call ends so ad views reload.
 */
public class CallEndRefreshAdEvent {
}
