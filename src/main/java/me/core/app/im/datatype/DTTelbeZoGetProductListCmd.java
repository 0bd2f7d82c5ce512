package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoGetProductListCmd extends DTRestCallBase {
	public String countryCode;
	public String isoCountryCode;
	public String targetNumber;
}
