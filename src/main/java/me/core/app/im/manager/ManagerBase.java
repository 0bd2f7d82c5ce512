/*
 * Declares an empty abstract base type that adds no fields or behaviour.
 */
package me.core.app.im.manager;

public abstract class ManagerBase {

}
