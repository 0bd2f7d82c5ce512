package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class LocationRewardCmd extends DTRestCallBase {
	public int adtype;
	public String userId;
	public String deviceId;
	public String ordered;
	public int countryCode;
	public String tz;
	public String adflag;
}
