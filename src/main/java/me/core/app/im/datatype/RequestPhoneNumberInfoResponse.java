package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class RequestPhoneNumberInfoResponse extends DTRestCallBase {
	public String phoneNumber;
	public String countryCode;
	public int isNeedZero;
	public int isValid;
	public int isFraud;
}
