package me.syvovik.app.im.datatype;

public class DTSetGroupBackgrounImageUrlResponse extends DTRestCallBase {
	public long groupId;
	public long profileVersionCode;

	@Override
	public String toString() {
		return super.toString() + " groupId=" + groupId + " profileVersionCode=" + profileVersionCode;
	}
}
