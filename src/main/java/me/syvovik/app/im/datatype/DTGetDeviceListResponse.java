package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetDeviceListResponse extends DTRestCallBase {
	public ArrayList<DTDeviceElement> aDevicesAlreadyActived;

	@Override
	public String toString() {
		return super.toString() + " aDevicesAlreadyActived=" + aDevicesAlreadyActived;
	}
}
