package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGwebInfoBusCmd extends DTRestCallBase {
	public String appId;
	public int storeId;
	public int countryCode;
	public String clientVersion;
	public String isoCC;
	public int adpostion;
}
