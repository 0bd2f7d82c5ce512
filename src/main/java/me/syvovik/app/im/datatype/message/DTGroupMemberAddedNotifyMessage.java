package me.syvovik.app.im.datatype.message;

public class DTGroupMemberAddedNotifyMessage extends DTGroupBaseMessage {
	private String ownerName;

	public String getOwnerName() { return ownerName; }
}
