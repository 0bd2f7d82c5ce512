/*
 * Declares an empty abstract base type with no members of its own.
 */
package me.core.app.im.tpevent;

public abstract class RtcServerBase {
}
