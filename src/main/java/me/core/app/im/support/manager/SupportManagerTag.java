/*
 * Declares an empty abstract class that has no fields or methods.
 */
package me.core.app.im.support.manager;

public abstract class SupportManagerTag {
}
