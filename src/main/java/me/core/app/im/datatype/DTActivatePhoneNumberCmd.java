package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTActivatePhoneNumberCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String wholephoneNum;
	public int confirmCode;
	public int verifyType;
	public String callerPhoneNumber;
	public int isSimulator;
	public int isRooted;
	public String simCC;
}
