/*
 * Empty type with no state; an instance carries nothing beyond its class.
 */
package me.core.app.im.event;

public class VoiceActivateEvent {
	
}
