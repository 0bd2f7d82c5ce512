/*
 * Declares an empty type with no fields or methods at all.
 */
package me.core.app.im.event;

public class TalkReceivedInvitationEvent {
	
}
