package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetUserSettingCmd extends DTRestCallBase {
	public String clientUserId;
	public String userSettingContent;
	public String networkId;
}
