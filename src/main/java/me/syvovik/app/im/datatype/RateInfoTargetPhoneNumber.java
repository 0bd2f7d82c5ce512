package me.syvovik.app.im.datatype;

public class RateInfoTargetPhoneNumber {
	public int mCallType;
	public int mCountryCode;
	public String mPhoneNumber;
	public int mPGId;
}
