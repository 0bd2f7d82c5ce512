package me.syvovik.app.im.datatype;

public class RatePhoneInfoItem {
	public int mCallType;
	public int mCountryCode;
	public float mCallRate;
	public float mConnectFee;
	public float mSmsRate;
	public float mMmsRate;
	public int mRateLevelId;
	public boolean mIsPrivateNumber;
	public float mCallRate_s;
	public int mPgID;
	public String mPhoneNumber;
}
