package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

public class DtSmsToPstnMessage extends DTMessage {
	private static final int FLAG_MMS_TOKEN = 1;
	private static final int FLAG_HOP_NUMBER = 2;
	private static final int FLAG_MMS_FREE_REPLY = 4;
	private static final int FLAG_INVITE_SMS = 8;
	private static final int FLAG_KAZOOLINK_INVITE = 16;
	private static final int FLAG_REDIRECT_SMS = 32;
	private static final int FLAG_INTERNATIONAL_SMS = 64;

	private String privatePhoneNumber;
	private ArrayList<String> targetPhoneNumberList;
	private String smsContent;
	private String mmsContent;
	private String mmsToken;
	private String smsGatewayPids;
	private String bindInfo;
	private int smsType;
	private int smsFlag;
	private boolean needRetry = true;

	public String getPrivatePhoneNumber() { return privatePhoneNumber; }
	public void setPrivatePhoneNumber(String privatePhoneNumber) { this.privatePhoneNumber = privatePhoneNumber; }
	public ArrayList<String> getTargetPhoneNumberList() { return targetPhoneNumberList; }
	public void setTargetPhoneNumberList(ArrayList<String> list) { targetPhoneNumberList = list; }
	public String getSmsContent() { return smsContent; }
	public void setSmsContent(String smsContent) { this.smsContent = smsContent; }
	public String getMmsContent() { return mmsContent; }
	public void setMmsContent(String mmsContent) { this.mmsContent = mmsContent; }
	public void setMmsToken(String mmsToken) { this.mmsToken = mmsToken; }
	public String getSmsGatewayPids() { return smsGatewayPids; }
	public void setSmsGatewayPids(String smsGatewayPids) { this.smsGatewayPids = smsGatewayPids; }
	public void setBindInfo(String bindInfo) { this.bindInfo = bindInfo; }
	public int getSmsType() { return smsType; }
	public void setSmsType(int smsType) { this.smsType = smsType; }
	public boolean isNeedRetry() { return needRetry; }
	public void setNeedRetry(boolean needRetry) { this.needRetry = needRetry; }
	public int getSmsFlag() { return smsFlag; }
	public void setMmsTokenFlag() { smsFlag |= FLAG_MMS_TOKEN; }
	public void setHopNumberFlag() { smsFlag |= FLAG_HOP_NUMBER; }
	public void setMmsFreeReplyFlag() { smsFlag |= FLAG_MMS_FREE_REPLY; }
	public void setInviteSmsFlag() { smsFlag |= FLAG_INVITE_SMS; }
	public void setKazoolinkInviteFlag() { smsFlag |= FLAG_KAZOOLINK_INVITE; }
	public void setRedirectSmsFlag() { smsFlag |= FLAG_REDIRECT_SMS; }
	public boolean isInternationalSms() { return (smsFlag & FLAG_INTERNATIONAL_SMS) != 0; }

	@Override
	public String toString() {
		return super.toString() + " privatePhoneNumber=" + privatePhoneNumber + " targets=" + targetPhoneNumberList
				+ " smsType=" + smsType + " smsFlag=" + smsFlag;
	}
}
