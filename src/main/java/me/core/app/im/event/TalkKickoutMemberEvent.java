/*
 * Bundles a String group id, a long user id and an int response error code, all set once by the
 * constructor and read through matching getters.
 */
package me.core.app.im.event;

public class TalkKickoutMemberEvent {
	
	private String groupId;
	private long kickoutUserId;
	private int responseErroeCode;

	/**
	 * Values are stored as given; nothing checks the group id for null or the code for range.
	 */
	public TalkKickoutMemberEvent(String groupId, long kickoutUserId, int responseErroeCode) {
		this.groupId = groupId;
		this.kickoutUserId = kickoutUserId;
		this.responseErroeCode = responseErroeCode;
	}

	public String getGroupId() {
		return groupId;
	}

	public long getKickoutUserId() {
		return kickoutUserId;
	}

	public int getResponseErroeCode() {
		return responseErroeCode;
	}

	
	
	
}
