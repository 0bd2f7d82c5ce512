package me.syvovik.app.im.datatype.message;

public class DtPstnCallRequestMessage extends DtPstnCallCommonMessage {
	private int callType;
	private String callbackNumber;
	private int callbackPGId;
	private String calleePhoneNumber;
	private int targetContryCode;

	public void setCallType(int callType) { this.callType = callType; }
	public void setCallbackNumber(String callbackNumber) { this.callbackNumber = callbackNumber; }
	public void setCallbackPGId(int callbackPGId) { this.callbackPGId = callbackPGId; }
	public void setCalleePhoneNumber(String calleePhoneNumber) { this.calleePhoneNumber = calleePhoneNumber; }
	public void setTargetContryCode(int targetContryCode) { this.targetContryCode = targetContryCode; }
}
