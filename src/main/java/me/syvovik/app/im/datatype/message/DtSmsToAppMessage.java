package me.syvovik.app.im.datatype.message;

public class DtSmsToAppMessage extends DTMessage {
	private String fromNumber;
	private String targetNumber;
	private int smsType;
	private int flag;
	private int version;
	private int activeCode;
	/**
	 * 0 delivered, 1 blocked, 2 blocked with a notice, 3 sensitive.
	 */
	private int blockType;
	private String hopNumber;
	private boolean hopSms;
	private String mmsContent;
	/**
	 * JSON: bft (token), fee, ts (receive time in s).
	 */
	private String extendInfo;
	private String token;
	private float smsFee;
	private long inboundSmsReceiveTime;
	private boolean fromPrivateNumber;
	private boolean lowBalance;

	public String getFromNumber() { return fromNumber; }
	public void setFromNumber(String fromNumber) { this.fromNumber = fromNumber; }
	public String getTargetNumber() { return targetNumber; }
	public void setTargetNumber(String targetNumber) { this.targetNumber = targetNumber; }
	public int getSmsType() { return smsType; }
	public void setSmsType(int smsType) { this.smsType = smsType; }
	public int getFlag() { return flag; }
	public void setFlag(int flag) { this.flag = flag; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public int getActiveCode() { return activeCode; }
	public int getBlockType() { return blockType; }
	public void setBlockType(int blockType) { this.blockType = blockType; }
	public boolean isBlocked() { return blockType != 0; }
	public String getHopNumber() { return hopNumber; }
	public void setHopNumber(String hopNumber) { this.hopNumber = hopNumber; }
	public boolean isHopSms() { return hopSms; }
	public String getMmsContent() { return mmsContent; }
	public void setMmsContent(String mmsContent) { this.mmsContent = mmsContent; }
	public String getExtendInfo() { return extendInfo; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public float getSmsFee() { return smsFee; }
	public void setSmsFee(float smsFee) { this.smsFee = smsFee; }
	public long getInboundSmsReceiveTime() { return inboundSmsReceiveTime; }
	public void setInboundSmsReceiveTime(long time) { inboundSmsReceiveTime = time; }
	public boolean isFromPrivateNumber() { return fromPrivateNumber; }
	public boolean isLowBalance() { return lowBalance; }

	@Override
	public String toString() {
		return super.toString() + " fromNumber=" + fromNumber + " targetNumber=" + targetNumber + " smsType=" + smsType;
	}
}
