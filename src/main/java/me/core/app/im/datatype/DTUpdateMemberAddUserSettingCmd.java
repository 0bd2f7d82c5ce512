package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateMemberAddUserSettingCmd extends DTRestCallBase {
	public long groupId;
	public boolean memberAddUserDisabled;
}
