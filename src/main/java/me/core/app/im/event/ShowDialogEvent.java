/*
 * Empty type with no fields; an instance carries nothing beyond its class.
 */
package me.core.app.im.event;

public class ShowDialogEvent {
}
