package me.syvovik.app.im.datatype;

public class DTActivatedDevice {
	public String deviceId;
	public String deviceName;
}
