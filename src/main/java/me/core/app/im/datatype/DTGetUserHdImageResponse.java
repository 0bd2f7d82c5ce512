package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetUserHdImageResponse extends DTRestCallBase {
	public long userId;
	public int hdVer;
	public String smallImage;
	public String bigImage;

	@Override
	public String toString() {
		return super.toString() + " userId=" + userId + " hdVer=" + hdVer + " smallImage=" + smallImage
				+ " bigImage=" + bigImage;
	}
}
