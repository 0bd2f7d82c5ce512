/*
 * Reports a group as a long id together with an int member count, both fixed by the constructor
 * and exposed only through getters.
 */
package me.core.app.im.event;

public class TalkGroupDownloadedEvent {
	
	private long groupId;
	private int groupUserCount;

	public TalkGroupDownloadedEvent(long groupId, int groupUserCount) {
		this.groupId = groupId;
		this.groupUserCount = groupUserCount;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getGroupUserCount() {
		return groupUserCount;
	}
	
	
}
