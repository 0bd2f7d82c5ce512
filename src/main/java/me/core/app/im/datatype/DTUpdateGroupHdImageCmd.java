package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateGroupHdImageCmd extends DTRestCallBase {
	public String groupId;
	public String smallImage;
	public String bigImage;
}
