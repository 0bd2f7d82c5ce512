package me.core.app.im.event;

/**
 * Posted when a free lottery ticket was granted.
 */
public class GetFreeLotterySuccessEvent {
}
