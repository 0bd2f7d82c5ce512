package me.syvovik.app.im.datatype.message;

public class DTGroupMemberLeaveBroadcastMessage extends DTGroupBaseMessage {
	private String leaveMemberRawId;

	public String getLeaveMemberRawId() { return leaveMemberRawId; }
}
