package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPushToken extends DTRestCallBase {
	public String pushToken;
}
