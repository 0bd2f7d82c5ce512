/*
 * Carries a group id held as a String and an int member count; both are set once by the
 * constructor and read through getters.
 */
package me.core.app.im.event;

public class TalkGroupMemberChangedEvent {
	
	private String groupId;
	private int groupUserCount;

	public TalkGroupMemberChangedEvent(String groupId, int groupUserCount) {
		this.groupId = groupId;
		this.groupUserCount = groupUserCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getGroupUserCount() {
		return groupUserCount;
	}
	
	
}
