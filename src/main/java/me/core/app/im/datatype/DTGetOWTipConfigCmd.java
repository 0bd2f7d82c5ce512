package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetOWTipConfigCmd extends DTRestCallBase {
	public String appVersion;
	public int registerCountryCode;
	public int locateCountryCode;
	public String osVersion;
	public String timeZone;
	public String lang;
	public String md5Key;

	@Override
	public String toString() {
		return super.toString() + " appVersion=" + appVersion + " registerCountryCode=" + registerCountryCode
				+ " locateCountryCode=" + locateCountryCode + " osVersion=" + osVersion + " timeZone=" + timeZone
				+ " lang=" + lang + " md5Key=" + md5Key;
	}
}
