package me.core.app.im.event;

import me.core.app.im.entity.GroupModel;

public class GroupMemberAddedEvent {
	private long mGroupId;
	private GroupModel mGroupModel;

	public GroupMemberAddedEvent(long groupId, GroupModel groupModel) {
		mGroupId = groupId;
		mGroupModel = groupModel;
	}

	public long getGroupId() {
		return mGroupId;
	}
}
