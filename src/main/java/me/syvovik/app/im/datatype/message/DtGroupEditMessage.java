package me.syvovik.app.im.datatype.message;

public class DtGroupEditMessage extends DTMessage {
	private long groupId;

	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
}
