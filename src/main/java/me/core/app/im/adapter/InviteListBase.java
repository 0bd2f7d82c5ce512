/*
 * Empty abstract base with no members.
 */
package me.core.app.im.adapter;

public abstract class InviteListBase {
}
