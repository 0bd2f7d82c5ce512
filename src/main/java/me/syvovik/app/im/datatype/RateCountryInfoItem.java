package me.syvovik.app.im.datatype;

public class RateCountryInfoItem {
	public String mCarrier;
	public float mConnectFee;
	public float mRate;
	public int mPhoneType;
	public String mIsoCountryCode;
	public int mRateLevelId;
	public int mCountryCode;
}
