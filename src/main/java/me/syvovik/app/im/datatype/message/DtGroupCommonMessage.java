package me.syvovik.app.im.datatype.message;

/**
 * Group notices between members (308 invite by member, 1028 user joined or quit); the details
 * are JSON in the content.
 */
public class DtGroupCommonMessage extends DTMessage {
	private String groupId;

	public void setGroupId(String groupId) { this.groupId = groupId; }
}
