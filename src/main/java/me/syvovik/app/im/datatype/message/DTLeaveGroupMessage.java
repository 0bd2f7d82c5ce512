package me.syvovik.app.im.datatype.message;

public class DTLeaveGroupMessage extends DTGroupBaseMessage {
	private boolean deleteForever;
	private String leaveReason;

	public DTLeaveGroupMessage() {
		super(8203);
	}

	public void setDeleteForever(boolean deleteForever) { this.deleteForever = deleteForever; }
	public void setLeaveReason(String leaveReason) { this.leaveReason = leaveReason; }
}
