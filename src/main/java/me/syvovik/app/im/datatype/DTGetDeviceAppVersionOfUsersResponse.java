package me.syvovik.app.im.datatype;

public class DTGetDeviceAppVersionOfUsersResponse extends DTRestCallBase {
	public java.util.ArrayList<me.syvovik.app.im.appfeature.UserDeviceAppInfo> userDeviceAppInfoList;
}
