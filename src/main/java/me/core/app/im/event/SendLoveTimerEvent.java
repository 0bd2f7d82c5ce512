/*
 * Empty type with no state; instances differ from each other only by identity.
 */
package me.core.app.im.event;

public class SendLoveTimerEvent {
}
