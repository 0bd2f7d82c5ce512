/*
 * Declares an abstract class with no fields or methods of its own.
 */
package me.core.app.im.manager;

public abstract class ManagerBase4 {
}
