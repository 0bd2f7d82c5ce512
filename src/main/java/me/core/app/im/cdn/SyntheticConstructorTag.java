/*
 * Declares an empty abstract class that has no members and cannot be instantiated.
 */
package me.core.app.im.cdn;

public abstract class SyntheticConstructorTag {
}
