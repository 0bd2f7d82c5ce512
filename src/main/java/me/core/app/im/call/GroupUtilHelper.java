package me.core.app.im.call;

import grouptype.GroupTypeUtil;

/** What kind of group a group call belongs to. */
public class GroupUtilHelper {

	public static int getGroupState(long groupId) {
		return GroupTypeUtil.getGroupType(groupId);
	}
}
