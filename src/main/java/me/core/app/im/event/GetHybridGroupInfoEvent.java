package me.core.app.im.event;

public class GetHybridGroupInfoEvent {
	public long groupId;
}
