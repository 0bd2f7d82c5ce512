package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateUserHdImageResponse extends DTRestCallBase {
	public long userId;
	public int hdVer;

	@Override
	public String toString() {
		return super.toString() + " userId=" + userId + " hdVer=" + hdVer;
	}
}
