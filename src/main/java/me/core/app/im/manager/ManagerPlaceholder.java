/*
 * Declares an empty abstract class with no members.
 */
package me.core.app.im.manager;

public abstract class ManagerPlaceholder {

}
