package me.syvovik.app.im.datatype.message;

public class DTGetOwnedParticipatedGroupListMessage extends DTGroupBaseMessage {
	public DTGetOwnedParticipatedGroupListMessage() {
		super(8209);
	}
}
