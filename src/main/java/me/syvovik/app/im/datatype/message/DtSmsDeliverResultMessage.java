package me.syvovik.app.im.datatype.message;

public class DtSmsDeliverResultMessage extends DTMessage {
	private int result;
	private long returnMsgId;
	/**
	 * Bits: 1 binding a phone number is advised, 2 binding is required, 4 the bound number is
	 * reported as fraud.
	 */
	private int bindAck;
	private String extraInfo;
	private String hopNumber;
	private int hopNumberProviderType;
	private boolean hopNumberProviderTypeChanged;
	private boolean inviteSmsAck;
	private String redirectSmsGateway;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public long getReturnMsgId() { return returnMsgId; }
	public void setReturnMsgId(long returnMsgId) { this.returnMsgId = returnMsgId; }
	public int getBindAck() { return bindAck; }
	public boolean isAdvisedBindPhoneNumber(int bindAck) { return (bindAck & 1) != 0; }
	public boolean isForcedBindPhoneNumber(int bindAck) { return (bindAck & 2) != 0; }
	public boolean isFraudBindPhoneNumber(int bindAck) { return (bindAck & 4) != 0; }
	public String getExtraInfo() { return extraInfo; }
	public String getHopNumber() { return hopNumber; }
	public int getHopNumberProviderType() { return hopNumberProviderType; }
	public boolean isHopNumberProviderTypeChanged() { return hopNumberProviderTypeChanged; }
	public boolean isInviteSmsAck() { return inviteSmsAck; }
	public String getRedirectSmsGateway() { return redirectSmsGateway; }

	@Override
	public String toString() {
		return super.toString() + " result=" + result + " returnMsgId=" + returnMsgId + " bindAck=" + bindAck;
	}
}
