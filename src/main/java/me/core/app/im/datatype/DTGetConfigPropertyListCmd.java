package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetConfigPropertyListCmd extends DTRestCallBase {
	public String key;
	public int groupType;
	public int needSort;
	public String clientVersion;
	public String countryCode;

	public DTGetConfigPropertyListCmd(String key, int groupType, int needSort) {
		this.key = key;
		this.groupType = groupType;
		this.needSort = needSort;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
