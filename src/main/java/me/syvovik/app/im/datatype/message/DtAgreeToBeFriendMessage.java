package me.syvovik.app.im.datatype.message;

public class DtAgreeToBeFriendMessage extends DTMessage {
	private String name;
	private long elraniaId;
	private boolean autoInvite;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setElraniaId(long elraniaId) { this.elraniaId = elraniaId; }
	public long getElraniaId() { return elraniaId; }
	public boolean getAutoInvite() { return autoInvite; }
}
