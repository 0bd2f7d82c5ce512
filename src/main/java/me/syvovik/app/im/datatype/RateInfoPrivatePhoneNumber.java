package me.syvovik.app.im.datatype;

public class RateInfoPrivatePhoneNumber {
	public int mAreaCode;
	public int mCountryCode;
	public int mProviderId;
	public String mPackageServiceId;
	public String mPrivateNumber;
}
