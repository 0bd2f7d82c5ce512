package me.syvovik.app.im.datatype;

public class DTQuitGroupResponse extends DTRestCallBase {
	public long groupId;

	@Override
	public String toString() {
		return super.toString() + " groupId=" + groupId;
	}
}
