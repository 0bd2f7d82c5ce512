package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPrimaryPhoneNumberWithFacebookOrDevice extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String localNumber;
	public String wholePhoneNumber;
	public int reaskActiveCode;
	public int type;
	public int actionType;
	public int howToGetCode;
	public int isLoalPhone;
	public int isZeroFeeActivationSuppted;
	public int accessCodeLanguage;
	public String simCC;
	public int isSimulator;
	public int isRooted;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " areaCode=" + areaCode
				+ " localNumber=" + localNumber + " wholePhoneNumber=" + wholePhoneNumber
				+ " reaskActiveCode=" + reaskActiveCode + " type=" + type + " actionType=" + actionType
				+ " howToGetCode=" + howToGetCode + " isLoalPhone=" + isLoalPhone
				+ " isZeroFeeActivationSuppted=" + isZeroFeeActivationSuppted
				+ " accessCodeLanguage=" + accessCodeLanguage + " simCC=" + simCC
				+ " isSimulator=" + isSimulator + " isRooted=" + isRooted;
	}
}
