package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTQueryRateInfoCmd extends DTRestCallBase {
	public int mCallFromCC;
	public String mToISOCC;
	public int mToCCode;
	public String mSmsFromISOCC;
	public int mPGId;
	public int mCallbackCC;
	public String mCallbackPhoneNumber;
	public int mRateLevelId;
	public int mClientUserType;
	public ArrayList<RateInfoTargetPhoneNumber> mTargetPhoneNumberList;
	public RateInfoPrivatePhoneNumber mPrivatePhoneNumber;

	@Override
	public String toString() {
		return super.toString() + " mCallFromCC=" + mCallFromCC + " mToISOCC=" + mToISOCC + " mToCCode=" + mToCCode +
				" mSmsFromISOCC=" + mSmsFromISOCC + " mPGId=" + mPGId + " mCallbackCC=" + mCallbackCC +
				" mCallbackPhoneNumber=" + mCallbackPhoneNumber + " mRateLevelId=" + mRateLevelId +
				" mClientUserType=" + mClientUserType + " mTargetPhoneNumberList=" + mTargetPhoneNumberList +
				" mPrivatePhoneNumber=" + mPrivatePhoneNumber;
	}
}
