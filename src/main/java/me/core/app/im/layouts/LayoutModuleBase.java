/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package me.core.app.im.layouts;

public abstract class LayoutModuleBase {

}
