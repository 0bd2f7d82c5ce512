package me.syvovik.app.im.datatype.message;

/**
 * Group info (271): owner, member count and version (DTMessage.groupVersion).
 */
public class DtGroupInfoMessage extends DTMessage {
	private long groupId;
	private long groupOwnerId;
	private int groupUserCount;
	private boolean isFromOwner;

	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public long getGroupOwnerId() { return groupOwnerId; }
	public void setGroupOwnerId(long groupOwnerId) { this.groupOwnerId = groupOwnerId; }
	public int getGroupUserCount() { return groupUserCount; }
	public void setGroupUserCount(int groupUserCount) { this.groupUserCount = groupUserCount; }
	public void setIsFromOwner(boolean isFromOwner) { this.isFromOwner = isFromOwner; }
}
