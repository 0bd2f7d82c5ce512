package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class LocationCheckRskCmd extends DTRestCallBase {
	public String userId;
	public String deviceId;
	public String clientVersion;
}
