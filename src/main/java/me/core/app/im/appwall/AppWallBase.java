/*
 * Empty abstract base type; it declares no members.
 */
package me.core.app.im.appwall;

public abstract class AppWallBase {
}
