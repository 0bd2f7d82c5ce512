package me.core.app.im.event;

/**
 * Posted when the free ad list is set.
 */
public class GetFreeADListEvent {
}
