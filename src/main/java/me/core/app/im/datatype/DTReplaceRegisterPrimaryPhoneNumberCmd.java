package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTReplaceRegisterPrimaryPhoneNumberCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String localNumber;
	public String wholePhoneNumber;
	public int reaskActiveCode;
	public int isLoalPhone;
	public int isZeroFeeActivationSuppted;
	public int actionType;
	public int lanCode;
	public String simCC;
	public int isSimulator;
	public int isRooted;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " areaCode=" + areaCode
				+ " localNumber=" + localNumber + " wholePhoneNumber=" + wholePhoneNumber
				+ " reaskActiveCode=" + reaskActiveCode + " isLoalPhone=" + isLoalPhone
				+ " isZeroFeeActivationSuppted=" + isZeroFeeActivationSuppted + " actionType=" + actionType
				+ " lanCode=" + lanCode + " simCC=" + simCC + " isSimulator=" + isSimulator
				+ " isRooted=" + isRooted;
	}
}
