package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoChooseProductCmd extends DTRestCallBase {
	public String deviceId;
	public String isoCountryCode;
	public String countryCode;
	public String targetNumber;
	public String productInfo;
	public String action;
}
