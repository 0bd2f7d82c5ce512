/*
 * Declares an empty abstract class with no members or behavior.
 */
package me.core.app.im.adapter;

public abstract class AdapterMarker {

}
