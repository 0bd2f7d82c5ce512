package me.syvovik.app.im.appfeature;

public class DeviceAppInfo {
	public String deviceId;

	public String getDeviceId() {
		return deviceId;
	}
}
