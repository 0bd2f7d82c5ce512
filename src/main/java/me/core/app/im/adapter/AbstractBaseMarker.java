/*
 * Declares an empty abstract class with no fields or methods, usable only through subclasses.
 */
package me.core.app.im.adapter;

public abstract class AbstractBaseMarker {
}
