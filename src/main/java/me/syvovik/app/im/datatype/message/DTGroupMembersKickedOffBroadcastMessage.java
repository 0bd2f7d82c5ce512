package me.syvovik.app.im.datatype.message;

public class DTGroupMembersKickedOffBroadcastMessage extends DTGroupBaseMessage {
	private String kickedOffMemberRawId;
	private int kickedOffMemberRawType;

	public String getKickedOffMemberRawId() { return kickedOffMemberRawId; }
	public int getKickedOffMemberRawType() { return kickedOffMemberRawType; }
}
