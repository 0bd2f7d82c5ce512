package me.syvovik.app.im.datatype.message;

/**
 * Free-call signalling (msgType 8). signalType: 1 invite, 3 join automatically, 5 decline,
 * 6 cancel, 7 end, 8 remove from call, 18 group created, ...
 */
public class DTCallSignalMessage extends DTMessage implements Cloneable {
	private int signalType;
	private long sessionId;
	private long groupId;
	private long nodeId;
	private String deviceId;
	private int flag;
	private String callerPhoneNumber;
	private String targetPhoneNumber;
	private boolean fromPgs;
	private boolean pstnChangeToFreecall;
	private boolean groupCallInvitation;
	private boolean comeFromBackground;
	/** Whether the caller lets a callee who does not know him see his phone number. */
	private boolean showPhoneNumber;
	/** Whether an unanswered call to a private number may be handed to its voicemail. */
	private boolean voicemailEnable;

	/**
	 * A call invitation relayed from a PSTN gateway: its sender is not an app user.
	 */
	public static boolean isCallInviteMessageFromPgs(DTMessage message) {
		return message instanceof DTCallSignalMessage && ((DTCallSignalMessage) message).signalType == 1
				&& ((DTCallSignalMessage) message).fromPgs;
	}

	public int getSignalType() { return signalType; }
	public void setSignalType(int signalType) { this.signalType = signalType; }
	public long getSessionId() { return sessionId; }
	public void setSessionId(long sessionId) { this.sessionId = sessionId; }
	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public long getNodeId() { return nodeId; }
	public String getDeviceId() { return deviceId; }
	public int getFlag() { return flag; }
	public String getCallerPhoneNumber() { return callerPhoneNumber; }
	public String getTargetPhoneNumber() { return targetPhoneNumber; }
	public boolean isFromPgs() { return fromPgs; }
	public boolean isPstnChangeToFreecall() { return pstnChangeToFreecall; }
	public boolean isGroupCallInvitation() { return groupCallInvitation; }
	public boolean isComeFromBackground() { return comeFromBackground; }
	public boolean isShowPhoneNumber() { return showPhoneNumber; }
	public boolean isVoicemailEnable() { return voicemailEnable; }
	public void setComeFromBackground(boolean comeFromBackground) { this.comeFromBackground = comeFromBackground; }

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " signalType=" + signalType + " sessionId=" + sessionId + " groupId=" + groupId;
	}
}
