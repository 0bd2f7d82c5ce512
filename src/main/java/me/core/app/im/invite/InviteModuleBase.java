/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package me.core.app.im.invite;

public abstract class InviteModuleBase {

}
