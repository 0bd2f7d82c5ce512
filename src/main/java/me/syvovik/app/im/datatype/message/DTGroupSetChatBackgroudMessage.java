package me.syvovik.app.im.datatype.message;

public class DTGroupSetChatBackgroudMessage extends DTGroupBaseMessage {
	private String backgroundName;

	public DTGroupSetChatBackgroudMessage() {
		super(8225);
	}

	public String getBackgroundName() { return backgroundName; }
	public void setBackgroundName(String backgroundName) { this.backgroundName = backgroundName; }
}
