package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTChooseDialInNumberCmd extends DTRestCallBase {
	public String countryCode;
	public String areaCode;
	public String phoneNumber;
	public int phoneType;
}
