/*
 * Declares an empty abstract type that carries no fields or methods.
 */
package me.core.app.im.manager;

public abstract class ManagerStub {
}
