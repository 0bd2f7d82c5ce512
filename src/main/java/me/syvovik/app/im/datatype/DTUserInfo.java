package me.syvovik.app.im.datatype;

public class DTUserInfo {
	public long userId;
	public long publicUserId;
	public String displayName;
	public int countryCode;
	public int hdHeadImageVersion;
	public int profileVersionCode;
}
