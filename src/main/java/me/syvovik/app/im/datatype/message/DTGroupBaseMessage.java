package me.syvovik.app.im.datatype.message;

/**
 * Base of the messages of the group service (SMS and in-app broadcast groups). A request carries
 * the type of the acknowledgement it expects (its own type + 1).
 */
public class DTGroupBaseMessage extends DTMessage {
	private long groupId;
	private int groupType;
	private long groupFlag;
	private long groupVersionCode;
	private long groupOwnderId;
	private int rawType;
	private String srcRawId;
	private int appLevel;
	private int ackMsgType;

	public DTGroupBaseMessage() {
	}

	protected DTGroupBaseMessage(int msgType) {
		setMsgType(msgType);
		ackMsgType = msgType + 1;
	}

	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public int getGroupType() { return groupType; }
	public void setGroupType(int groupType) { this.groupType = groupType; }
	public long getGroupFlag() { return groupFlag; }
	public void setGroupFlag(long groupFlag) { this.groupFlag = groupFlag; }
	public long getGroupVersionCode() { return groupVersionCode; }
	public void setGroupVersionCode(long groupVersionCode) { this.groupVersionCode = groupVersionCode; }
	public long getGroupOwnderId() { return groupOwnderId; }
	public void setGroupOwnderId(long groupOwnderId) { this.groupOwnderId = groupOwnderId; }
	public int getRawType() { return rawType; }
	public void setRawType(int rawType) { this.rawType = rawType; }
	public String getSrcRawId() { return srcRawId; }
	public void setSrcRawId(String srcRawId) { this.srcRawId = srcRawId; }
	public void setAppLevel(int appLevel) { this.appLevel = appLevel; }
	public int getAckMsgType() { return ackMsgType; }
	public void setAckMsgType(int ackMsgType) { this.ackMsgType = ackMsgType; }

	@Override
	public String toString() {
		return super.toString() + " groupId=" + groupId + " groupType=" + groupType + " groupVersionCode=" + groupVersionCode
				+ " srcRawId=" + srcRawId;
	}
}
