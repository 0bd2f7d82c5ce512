/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package me.core.app.im.adapter;

public abstract class AbstractRowHolder {
}
