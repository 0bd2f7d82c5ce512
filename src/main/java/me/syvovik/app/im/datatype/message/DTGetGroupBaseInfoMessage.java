package me.syvovik.app.im.datatype.message;

public class DTGetGroupBaseInfoMessage extends DTGroupBaseMessage {
	private int returnMember;

	public DTGetGroupBaseInfoMessage() {
		super(8205);
	}

	public void setReturnMember(int returnMember) { this.returnMember = returnMember; }
}
