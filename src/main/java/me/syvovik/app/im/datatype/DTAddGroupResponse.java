package me.syvovik.app.im.datatype;

public class DTAddGroupResponse extends DTRestCallBase {
	public long groupID;
	public String elraniaID;
	public int groupVersion;
	public int userCount;

	@Override
	public String toString() {
		return super.toString() + " groupID=" + groupID + " elraniaID=" + elraniaID + " groupVersion=" + groupVersion +
				" userCount=" + userCount;
	}
}
