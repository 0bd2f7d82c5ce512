/*
 * Declares an empty abstract base class with no members or behavior of its own.
 */
package me.core.app.im.adapter;

public abstract class AbstractAdapterBase {
}
