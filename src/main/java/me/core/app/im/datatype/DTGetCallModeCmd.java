package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetCallModeCmd extends DTRestCallBase {
	public long userId;
	public String deviceId;
}
