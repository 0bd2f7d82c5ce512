package me.syvovik.app.im.datatype.message;

public class DTGroupMemberComebackBroadcastMessage extends DTGroupBaseMessage {
	private String comebackMemberRawId;

	public String getComebackMemberRawId() { return comebackMemberRawId; }
}
