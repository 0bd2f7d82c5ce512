package me.syvovik.app.im.datatype;

public class AppIDConfig {
	public String identityKey;
	public int adType;
	public String appId;
	public String appKey;
}
