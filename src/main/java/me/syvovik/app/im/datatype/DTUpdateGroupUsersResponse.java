package me.syvovik.app.im.datatype;

public class DTUpdateGroupUsersResponse extends DTRestCallBase {
	public long groupID;
	public int groupVersion;
	public int userCount;

	@Override
	public String toString() {
		return super.toString() + " groupID=" + groupID + " groupVersion=" + groupVersion + " userCount=" + userCount;
	}
}
