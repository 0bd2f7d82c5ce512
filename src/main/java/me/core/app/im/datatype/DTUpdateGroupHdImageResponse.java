package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateGroupHdImageResponse extends DTRestCallBase {
	public long groupId;
	public int hdVer;

	@Override
	public String toString() {
		return super.toString() + " groupId=" + groupId + " hdVer=" + hdVer;
	}
}
