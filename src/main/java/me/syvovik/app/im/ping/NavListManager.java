/*
 * Declares an empty abstract type with no members or behavior.
 */
package me.syvovik.app.im.ping;

public abstract class NavListManager {
}
