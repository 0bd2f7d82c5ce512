/*
 * Empty type with no state; only its class carries meaning.
 */
package me.core.app.im.event;

public class ShowNextAdEvent {
}
