package me.core.app.im.event;

public class QuitGroupEvent {
	public long groupId;
	public int errorCode;

	public QuitGroupEvent(long groupId, int errorCode) {
		this.groupId = groupId;
		this.errorCode = errorCode;
	}
}
