package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPhoneNumberCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String wholephoneNum;
	public int reaskActiveCode;
	public int howToGetCode;
	public int isLoalPhone;
	public int isZeroFeeActivationSuppted;
	public int actionType;
	public int accessCodeLanguage;
	public String simCC;
	public int isSimulator;
	public int isRooted;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " areaCode=" + areaCode
				+ " wholephoneNum=" + wholephoneNum + " reaskActiveCode=" + reaskActiveCode
				+ " howToGetCode=" + howToGetCode + " isLoalPhone=" + isLoalPhone
				+ " isZeroFeeActivationSuppted=" + isZeroFeeActivationSuppted + " actionType=" + actionType
				+ " accessCodeLanguage=" + accessCodeLanguage + " simCC=" + simCC
				+ " isSimulator=" + isSimulator + " isRooted=" + isRooted;
	}
}
