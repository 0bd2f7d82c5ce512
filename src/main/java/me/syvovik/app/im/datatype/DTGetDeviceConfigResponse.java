package me.syvovik.app.im.datatype;

public class DTGetDeviceConfigResponse extends DTRestCallBase {
	public String jsonDeviceConfig;

	@Override
	public String toString() {
		return super.toString() + " jsonDeviceConfig=" + jsonDeviceConfig;
	}
}
