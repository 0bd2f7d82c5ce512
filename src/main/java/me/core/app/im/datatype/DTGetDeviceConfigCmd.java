package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetDeviceConfigCmd extends DTRestCallBase {
	public int registerCountryCode;
	public int locateCountryCode;
	public String appVersion;
	public String module;
	public String elraniaId;
	public String hash;

	@Override
	public String toString() {
		return super.toString() + " registerCountryCode=" + registerCountryCode + " locateCountryCode="
				+ locateCountryCode + " appVersion=" + appVersion + " module=" + module + " elraniaId=" + elraniaId
				+ " hash=" + hash;
	}
}
