/*
 * Declares an abstract class with no members and no behaviour.
 */
package me.core.app.im.adapter;

public abstract class EmptyAdapterBase {}
