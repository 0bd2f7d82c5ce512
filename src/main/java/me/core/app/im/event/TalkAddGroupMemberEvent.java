/*
 * Declares an empty type, so only its class identifies an instance.
 */
package me.core.app.im.event;

public class TalkAddGroupMemberEvent {
	
}
