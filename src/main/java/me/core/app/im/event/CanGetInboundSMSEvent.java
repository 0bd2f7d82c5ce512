package me.core.app.im.event;

/**
 * Posted when inbound SMS can be fetched again after a balance refresh.
 */
public class CanGetInboundSMSEvent {
}
