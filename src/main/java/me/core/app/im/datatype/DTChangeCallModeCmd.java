package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTChangeCallModeCmd extends DTRestCallBase {
	public long userId;
	public String deviceId;
	public int targetMode;
}
