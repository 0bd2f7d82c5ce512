package me.syvovik.app.im.datatype;

public class DTDeviceElement {
	public String activatedTime;
	public String deviceId;
	public String deviceName;
}
