package me.syvovik.app.im.datatype;

public class SmsTargetPhoneNumber {
	public int targetCountryCode;
	public String targetPhoneNumber;
}
