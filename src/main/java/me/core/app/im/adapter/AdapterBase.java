/*
 * Declares an empty abstract base type with no fields or methods.
 */
package me.core.app.im.adapter;

public abstract class AdapterBase {
}
