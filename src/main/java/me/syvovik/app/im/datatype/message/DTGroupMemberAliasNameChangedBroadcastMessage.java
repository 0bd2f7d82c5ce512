package me.syvovik.app.im.datatype.message;

public class DTGroupMemberAliasNameChangedBroadcastMessage extends DTGroupBaseMessage {
	/**
	 * Keys of the JSON content of the chat notice about the change.
	 */
	public static final String OLD_NAME = "oldName";
	public static final String NEW_NAME = "newName";

	private String memberRawId;
	private String aliasName;

	public String getMemberRawId() { return memberRawId; }
	public String getAliasName() { return aliasName; }
}
