package me.core.app.im.event;

/**
 * Posted when the offer wall list was generated again.
 */
public class GenerateSuperOfferwallEvent {
}
