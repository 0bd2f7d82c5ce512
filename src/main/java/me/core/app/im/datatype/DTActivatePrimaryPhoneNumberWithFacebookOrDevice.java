package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTActivatePrimaryPhoneNumberWithFacebookOrDevice extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String wholePhoneNumber;
	public int confirmCode;
	public int verifyType;
	public String callerPhoneNumber;
	public int type;
	public int isSimulator;
	public int isRooted;
	public String simCC;
}
