package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCheckNumberStatusCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public int phoneType;
	public String phoneNumber;
}
