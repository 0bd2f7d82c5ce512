package me.syvovik.app.im.datatype;

public class DTDialInNumberInfo {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int type;
}
