package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPayPortoutCreditsCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public String providerId;
	public String packageServiceId;
	public String deviceId;
	public String clientversion;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " areaCode=" + areaCode
				+ " phoneNumber=" + phoneNumber + " providerId=" + providerId
				+ " packageServiceId=" + packageServiceId + " deviceId=" + deviceId
				+ " clientversion=" + clientversion;
	}
}
