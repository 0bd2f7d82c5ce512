package me.syvovik.app.im.datatype.message;

public class DTGroupMemberStatusChangedNotifyMessage extends DTGroupBaseMessage {
	private String memberRawId;
	private int memberRawType;
	private int memberStatus;
	private long memberUserId;

	public DTGroupMemberStatusChangedNotifyMessage() {
		super(8219);
	}

	public String getMemberRawId() { return memberRawId; }
	public void setMemberRawId(String memberRawId) { this.memberRawId = memberRawId; }
	public int getMemberRawType() { return memberRawType; }
	public void setMemberRawType(int memberRawType) { this.memberRawType = memberRawType; }
	public int getMemberStatus() { return memberStatus; }
	public void setMemberStatus(int memberStatus) { this.memberStatus = memberStatus; }
	public void setMemberUserId(long memberUserId) { this.memberUserId = memberUserId; }
}
