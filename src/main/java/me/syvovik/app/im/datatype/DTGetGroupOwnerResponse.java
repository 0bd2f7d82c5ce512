package me.syvovik.app.im.datatype;

public class DTGetGroupOwnerResponse extends DTRestCallBase {
	public long groupID;

	@Override
	public String toString() {
		return super.toString() + " groupID=" + groupID;
	}
}
