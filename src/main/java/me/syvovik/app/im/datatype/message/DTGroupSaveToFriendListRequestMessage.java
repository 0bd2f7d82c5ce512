package me.syvovik.app.im.datatype.message;

public class DTGroupSaveToFriendListRequestMessage extends DTGroupBaseMessage {
	public String groupName;
	public int allowMemberToAdd;

	public DTGroupSaveToFriendListRequestMessage() {
		super(8213);
	}
}
