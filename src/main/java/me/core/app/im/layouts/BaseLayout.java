package me.core.app.im.layouts;

/**
 * Abstract and has no members, so it only serves as a type.
 */
public abstract class BaseLayout {
}
