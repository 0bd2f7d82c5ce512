package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates this device with the access code the user received (or a device tag).
 */
public class DTActivationCmd extends DTRestCallBase {
	public int confirmCode;
	public String pushMsgToken;
	public int pushServerProviderType;
	public int verifyType;
	public String callerPhoneNumber;
	public String simCC;
	public boolean isSimulator;
	public int isRooted;
	public String clientInfo;
	public boolean moveAccount;
	public long existUserId;

	public DTActivationCmd(int confirmCode, String pushMsgToken) {
		this.confirmCode = confirmCode;
		this.pushMsgToken = pushMsgToken;
	}

	@Override
	public String toString() {
		return super.toString() + " confirmCode=" + confirmCode + " pushMsgToken=" + pushMsgToken
				+ " pushServerProviderType=" + pushServerProviderType + " verifyType=" + verifyType
				+ " callerPhoneNumber=" + callerPhoneNumber + " simCC=" + simCC + " isSimulator=" + isSimulator
				+ " isRooted=" + isRooted + " moveAccount=" + moveAccount + " existUserId=" + existUserId
				+ " clientInfo=" + clientInfo;
	}
}
