package me.core.app.im.event;

/**
 * Posted when the free SMS mode was read from the server.
 */
public class GetFreeSMSModeEvent {
}
