package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates by account password. The password goes both as typed and URL-encoded.
 */
public class DTActivationPasswardCmd extends DTRestCallBase {
	public int countryCode;
	public String pushMessageToken;
	public int pushProviderType;
	public String deviceModel;
	public long userId;
	public String deviceName;
	public String deviceOsVersion;
	public int osType;
	public String password;
	public String urlEncodedPwd;
	public int isPrivateNumber;
	public String clientInfo;
}
