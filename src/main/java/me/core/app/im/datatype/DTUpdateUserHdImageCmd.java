package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateUserHdImageCmd extends DTRestCallBase {
	public String userId;
	public String smallImage;
	public String bigImage;
}
