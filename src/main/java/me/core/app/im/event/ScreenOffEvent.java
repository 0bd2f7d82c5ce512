/*
 * Empty type with no fields or methods; an instance carries nothing beyond its class.
 */
package me.core.app.im.event;

public class ScreenOffEvent {

}
