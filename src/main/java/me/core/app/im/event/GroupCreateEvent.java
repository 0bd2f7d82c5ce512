package me.core.app.im.event;

import me.core.app.im.entity.GroupModel;

public class GroupCreateEvent {
	public GroupModel groupModel;
}
