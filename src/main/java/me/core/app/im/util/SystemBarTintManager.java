package me.core.app.im.util;

/**
 * Tints the status bar of a screen; DTActivity keeps one but sets no tint.
 */
public class SystemBarTintManager {
}
