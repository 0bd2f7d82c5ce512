package me.core.app.im.event;

/**
 * Asks the image viewer to close.
 */
public class CloseLookImageEvent {
}
