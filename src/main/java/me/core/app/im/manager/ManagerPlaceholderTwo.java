/*
 * Empty abstract class with no members; it cannot be instantiated itself.
 */
package me.core.app.im.manager;

public abstract class ManagerPlaceholderTwo {
}
