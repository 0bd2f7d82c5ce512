package me.syvovik.app.im.datatype;

public class PstnPhoneNumber {
	public String fullNumber;
	public String countryCode;
	public String destCode;
	public String remainNum;
}
