package me.syvovik.app.im.datatype;

public class SMSGatewayItem {
	public String phoneNumber;
	public long primaryGatewayId;
	public long backupGatewayId;
	public String primaryGatewayPids;
	public String backupGatewayPids;
	public float smsRate;
	public float mmsRate;
	public boolean isPrivateNumber;
	public String privatePhoneNumber;
}
