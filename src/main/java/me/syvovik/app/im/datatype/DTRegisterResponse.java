package me.syvovik.app.im.datatype;

public class DTRegisterResponse extends DTRestCallBase {
	public int howToGetCode;
	public int actionType;
	public int phoneNumberType;
	public int callerIdLength;
	public String maskCallPhoneNumber;
	public int returnedAccessCode;

	public int getReturnedAccessCode() {
		return returnedAccessCode;
	}

	@Override
	public String toString() {
		return super.toString() + " howToGetCode=" + howToGetCode + " actionType=" + actionType + " phoneNumberType=" + phoneNumberType
				+ " callerIdLength=" + callerIdLength + " maskCallPhoneNumber=" + maskCallPhoneNumber + " returnedAccessCode=" + returnedAccessCode;
	}
}
