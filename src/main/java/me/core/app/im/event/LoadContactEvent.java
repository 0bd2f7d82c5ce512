package me.core.app.im.event;

/**
 * Asks to load the contacts in the background.
 */
public class LoadContactEvent {
}
