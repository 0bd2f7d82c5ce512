/*
 * Wraps one String user id, set by the constructor and read through getUserId.
 */
package me.core.app.im.event;

public class TalkUserJoinedEvent {
	
	private String userId;

	public TalkUserJoinedEvent(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
	
	
}
