package me.syvovik.app.im.datatype.message;

public class DTGroupDismissMessage extends DTGroupBaseMessage {
	private boolean deleteForever;
	private String deleteReason;

	public DTGroupDismissMessage() {
		super(8195);
	}

	public void setDeleteForever(boolean deleteForever) { this.deleteForever = deleteForever; }
	public void setDeleteReason(String deleteReason) { this.deleteReason = deleteReason; }
}
