/*
 * Empty abstract class with no members; it cannot be instantiated.
 */
package me.core.app.im.manager;

public abstract class ReservedManagerB {
}
