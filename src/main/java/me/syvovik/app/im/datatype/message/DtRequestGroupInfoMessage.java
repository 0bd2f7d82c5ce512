package me.syvovik.app.im.datatype.message;

/**
 * Asks the group owner for the group info (272) when the local version is older.
 */
public class DtRequestGroupInfoMessage extends DTMessage {
	private long groupId;

	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
}
