/*
 * Declares an empty abstract type with no fields or methods.
 */
package me.core.app.im.db;

public abstract class ManagerOptions {
}
