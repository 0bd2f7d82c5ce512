package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetNumberPrice extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int payFlag;
	public int specialNumber;
	public String packageServiceId;
}
