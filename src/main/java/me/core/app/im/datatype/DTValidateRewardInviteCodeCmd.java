package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTValidateRewardInviteCodeCmd extends DTRestCallBase {
	public String code;
	public String lang;
	public String appVersion;
}
