package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetAdListCmd extends DTRestCallBase {
	public String countryCode;
	public String clientVersion;
	public int vpnConnected;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " clientVersion=" + clientVersion + " vpnConnected="
				+ vpnConnected;
	}
}
