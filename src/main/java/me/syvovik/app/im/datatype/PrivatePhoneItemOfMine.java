package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A private phone number the user owns, with its settings (forwarding, blocking, voicemail,
 * auto renew, port-out).
 */
public class PrivatePhoneItemOfMine implements Serializable, Cloneable {
	public boolean primaryFlag;
	public int providerId;
	public String phoneNumber;
	public int isExpire;
	public String displayName;
	public boolean callForwardFlag;
	public int gvSuspend;
	public double expireTime;
	public int forwardCountryCode;
	public int forwardDestCode;
	public String productId;
	public boolean suspendFlag;
	public long RetryBuyDeadlineTime;
	public int purchaseType;
	public int subscriptionStatus;
	public boolean mBAutoSuspend;
	public String forwardNumber;
	public String filterSetting;
	public int payType;
	public int usePeriod;
	public int useVoicemail;
	public String portoutPurchaseInfo;
	public int isPurchased;
	public ArrayList<String> blockAllWhiteList;
	public ArrayList<String> blockNumberList;
	public String subscriberName;
	public String zipCode;
	public int voicemailType;
	public String voicemailGreetingPath;
	public int defaultGreetings;
	public String currency;
	public String amount;
	public String accountNumber;
	public String pin;
	public int callBlockSetting;
	public boolean portouted;
	public int orderPrice;
	public String packageServiceId;
	public int countryCode;
	public int areaCode;
	public long portoutExpireTime;
	public int isRefundProcessing;
	public String postOutProductID;
	public int portStatus;
	public String googleVoiceDetail;
	public long activityEndTime;
	public double gainTime;
	public double payTime;
	public boolean silentFlag;
	public int provision;
	public int autoRenew;
	public boolean isExtraCharge;
	public int extraChargeMonthsCount;
	public long extraChargeDealTime;
	public String portoutInfo;
	public int portoutPrice;
	public String subReceipt;
	public int voicemailStatus;
	public double voicemailExpireTime;
	public String voicemailId;
	public int autoSMSReply;
	public String autoSMSContent;
	public int useBlock;
	public int allowReceiveSMS;
	public int callBlockHandle;
	public String givenName;
	public boolean googleVoiceSetedPrimary;
	public String googleVoiceExpireDate;

	public int getPayType() {
		return payType;
	}

	public long getGainTime() {
		return (long) gainTime;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public String getPackageServiceId() {
		return packageServiceId;
	}

	public int getCallBlockHandle() {
		return callBlockHandle;
	}

	public int getCallBlockSetting() {
		return callBlockSetting;
	}

	public ArrayList<String> getBlockNumberList() {
		return blockNumberList;
	}

	public boolean isSuspendFlag() {
		return suspendFlag;
	}

	public boolean isAutoRenew() {
		return autoRenew == 1;
	}

	public String getForwardNumber() {
		return forwardNumber;
	}

	public int getUsePeriod() {
		return usePeriod;
	}

	public int getIsExpire() {
		return isExpire;
	}

	public int getOrderPrice() {
		return orderPrice;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setAutoRenew(boolean autoRenew) {
		this.autoRenew = autoRenew ? 1 : 0;
	}

	public int getUseVoicemail() {
		return useVoicemail;
	}

	public ArrayList<String> getBlockAllWhiteList() {
		return blockAllWhiteList;
	}

	public int getVoicemailStatus() {
		return voicemailStatus;
	}

	public String getVoicemailId() {
		return voicemailId;
	}

	public int getPortStatus() {
		return portStatus;
	}

	public boolean isExtraCharge() {
		return isExtraCharge;
	}

	/** A copy whose block lists are its own. */
	@Override
	public Object clone() {
		try {
			PrivatePhoneItemOfMine copy = (PrivatePhoneItemOfMine) super.clone();
			if (blockAllWhiteList != null) copy.blockAllWhiteList = new ArrayList<>(blockAllWhiteList);
			if (blockNumberList != null) copy.blockNumberList = new ArrayList<>(blockNumberList);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
