package me.core.app.im.ad;

/**
 * Empty marker type.
 */
public abstract class AdListConstructorTag {
}
