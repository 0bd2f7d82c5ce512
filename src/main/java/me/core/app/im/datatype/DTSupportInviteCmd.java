package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSupportInviteCmd extends DTRestCallBase {
	public String elraniaId;
	public String userId;
	public String deviceId;
	public int isFriend;
}
