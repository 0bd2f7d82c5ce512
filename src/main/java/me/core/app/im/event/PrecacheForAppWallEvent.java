package me.core.app.im.event;

/**
 * Asks to precache offers for the app wall.
 */
public class PrecacheForAppWallEvent {
}
