/*
 * Empty type with no fields; only its class carries meaning.
 */
package me.core.app.im.event;

public class TalkGroupCreatedEvent {
	
}
