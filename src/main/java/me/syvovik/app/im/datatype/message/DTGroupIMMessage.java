package me.syvovik.app.im.datatype.message;

/**
 * A chat message sent to a group: the wrapped message is msgObj, groupIMMsgType its SMS type.
 */
public class DTGroupIMMessage extends DTGroupBaseMessage {
	private static final int FLAG_KAZOOLINK_INVITE = 1;

	private int groupIMMsgType;
	private DTMessage msgObj;
	private String targetRawId;
	private int targetRawType;
	private long senderUserId;
	private int flag;

	public DTGroupIMMessage() {
		super(8392);
	}

	public DTGroupIMMessage(String senderId, long senderUserId) {
		this();
		setSenderId(senderId);
		this.senderUserId = senderUserId;
	}

	public int getGroupIMMsgType() { return groupIMMsgType; }
	public void setGroupIMMsgType(int groupIMMsgType) { this.groupIMMsgType = groupIMMsgType; }
	public DTMessage getMsgObj() { return msgObj; }
	public void setMsgObj(DTMessage msgObj) { this.msgObj = msgObj; }
	public String getTargetRawId() { return targetRawId; }
	public void setTargetRawId(String targetRawId) { this.targetRawId = targetRawId; }
	public void setTargetRawType(int targetRawType) { this.targetRawType = targetRawType; }
	public long getSenderUserId() { return senderUserId; }
	public void setSenderUserId(long senderUserId) { this.senderUserId = senderUserId; }
	public int getFlag() { return flag; }
	public void setKazoolinkInviteFlag() { flag |= FLAG_KAZOOLINK_INVITE; }

	@Override
	public String toString() {
		return super.toString() + " groupIMMsgType=" + groupIMMsgType + " targetRawId=" + targetRawId + " msgObj=" + msgObj;
	}
}
