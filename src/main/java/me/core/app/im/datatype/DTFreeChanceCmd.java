package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTFreeChanceCmd extends DTRestCallBase {
	public String clientversion;
	public String apiVersion;
	public String countryCode;
	public String isoCountryCode;
}
