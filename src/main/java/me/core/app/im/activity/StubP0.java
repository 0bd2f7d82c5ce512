/*
 * Declares an empty abstract class with no fields or methods.
 */
package me.core.app.im.activity;

public abstract class StubP0 {
}
