package me.syvovik.app.im.datatype.message;

public class DTGroupMemberActivatedNotifyMessage extends DTGroupBaseMessage {
	private String memberRawId;
	private int memberRawType;

	public DTGroupMemberActivatedNotifyMessage() {
		super(8221);
	}

	public String getMemberRawId() { return memberRawId; }
	public void setMemberRawId(String memberRawId) { this.memberRawId = memberRawId; }
	public void setMemberRawType(int memberRawType) { this.memberRawType = memberRawType; }
}
