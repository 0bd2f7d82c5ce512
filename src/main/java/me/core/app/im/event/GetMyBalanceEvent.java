package me.core.app.im.event;

/**
 * Posted when the balance was read.
 */
public class GetMyBalanceEvent {
}
