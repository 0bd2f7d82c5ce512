package me.syvovik.app.im.datatype.message;

public class DTGroupChangeNameMessage extends DTGroupBaseMessage {
	private String groupName;

	public DTGroupChangeNameMessage() {
		super(8201);
	}

	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
}
