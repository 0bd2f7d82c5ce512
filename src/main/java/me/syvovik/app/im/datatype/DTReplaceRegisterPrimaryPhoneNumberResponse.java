package me.syvovik.app.im.datatype;

public class DTReplaceRegisterPrimaryPhoneNumberResponse extends DTRestCallBase {
	public int howgetActiveCode;
	public int actionType;
	public int phoneNumberType;
	public int callerIdLength;
	public String maskCallPhoneNumber;

	@Override
	public String toString() {
		return super.toString() + " howgetActiveCode=" + howgetActiveCode + " actionType=" + actionType +
				" phoneNumberType=" + phoneNumberType + " callerIdLength=" + callerIdLength +
				" maskCallPhoneNumber=" + maskCallPhoneNumber;
	}
}
