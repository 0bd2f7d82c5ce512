package me.syvovik.app.im.datatype.message;

public class DTGroupKickOffMemberMessage extends DTGroupBaseMessage {
	private String kickoffMemberRawId;
	private int kickoffMemberRawType;
	private boolean deleteForever;
	private boolean needNotifyMember;
	private String notification;

	public DTGroupKickOffMemberMessage() {
		super(8199);
	}

	public String getKickoffMemberRawId() { return kickoffMemberRawId; }
	public void setKickoffMemberRawId(String rawId) { kickoffMemberRawId = rawId; }
	public void setKickoffMemberRawType(int rawType) { kickoffMemberRawType = rawType; }
	public void setDeleteForever(boolean deleteForever) { this.deleteForever = deleteForever; }
	public void setNeedNotifyMember(boolean needNotifyMember) { this.needNotifyMember = needNotifyMember; }
	public void setNotification(String notification) { this.notification = notification; }
}
