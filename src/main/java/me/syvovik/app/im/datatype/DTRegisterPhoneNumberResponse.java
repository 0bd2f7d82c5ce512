package me.syvovik.app.im.datatype;

public class DTRegisterPhoneNumberResponse extends DTRestCallBase {
	public int howToGetAccessCode;
	public int actionType;
	public int phoneNumberType;
	public int callerIdLength;
	public String maskCallPhoneNumber;

	@Override
	public String toString() {
		return super.toString() + " howToGetAccessCode=" + howToGetAccessCode + " actionType=" + actionType +
				" phoneNumberType=" + phoneNumberType + " callerIdLength=" + callerIdLength +
				" maskCallPhoneNumber=" + maskCallPhoneNumber;
	}
}
