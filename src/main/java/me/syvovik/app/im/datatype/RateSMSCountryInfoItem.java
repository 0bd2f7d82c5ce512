package me.syvovik.app.im.datatype;

public class RateSMSCountryInfoItem {
	public String mCarrier;
	public float mSmsRate;
	public float mMmsRate;
}
