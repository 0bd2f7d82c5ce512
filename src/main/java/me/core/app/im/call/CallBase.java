/*
 * Empty abstract class with no members, fields or methods to inherit.
 */
package me.core.app.im.call;

public abstract class CallBase {

}
