package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTQueryRateInfoResponse extends DTRestCallBase {
	public int mSmsRateVersion;
	public int mCallRateVersion;
	public String mCallFrom;
	public String mSmsFromISOCC;
	public int mToCCode;
	public String mToISOCC;
	public int mPGId;
	public int mCallbackCC;
	public String mCallbackPhoneNumber;
	public ArrayList<RateCountryInfoItem> mCountryRateList;
	public ArrayList<RateCountryInfoItem> mCountryCallbackRateList;
	public ArrayList<RateSMSCountryInfoItem> mCountrySMSRateList;
	public ArrayList<RatePhoneInfoItem> mNumberRateList;
	public RateInfoPrivatePhoneNumber mPrivateNumberItem;

	@Override
	public String toString() {
		return super.toString() + " mSmsRateVersion=" + mSmsRateVersion + " mCallRateVersion=" + mCallRateVersion +
				" mCallFrom=" + mCallFrom + " mSmsFromISOCC=" + mSmsFromISOCC + " mToCCode=" + mToCCode +
				" mToISOCC=" + mToISOCC + " mPGId=" + mPGId + " mCallbackCC=" + mCallbackCC +
				" mCallbackPhoneNumber=" + mCallbackPhoneNumber + " mCountryRateList=" + mCountryRateList +
				" mCountryCallbackRateList=" + mCountryCallbackRateList +
				" mCountrySMSRateList=" + mCountrySMSRateList + " mNumberRateList=" + mNumberRateList +
				" mPrivateNumberItem=" + mPrivateNumberItem;
	}
}
