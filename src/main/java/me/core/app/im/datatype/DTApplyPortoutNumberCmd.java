package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTApplyPortoutNumberCmd extends DTRestCallBase {
	public String deviceId;
	public int countryCode;
	public String areaCode;
	public String phoneNumber;
	public String providerId;
	public String packageServiceId;
	public String clientversion;
	public String portoutInfo;
	public int isPurchased;
}
