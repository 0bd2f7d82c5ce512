package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTOrderVoiceMailCmd extends DTRestCallBase {
	public String phoneNumber;
	public int countryCode;
	public int areaCode;
	public int payYears;
}
