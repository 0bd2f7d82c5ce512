package me.core.app.im.event;

/**
 * Posted when back closes the soft keyboard.
 */
public class KeyboardBackEvent {
}
