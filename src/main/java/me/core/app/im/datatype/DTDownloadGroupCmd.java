package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDownloadGroupCmd extends DTRestCallBase {
	public long groupID;
}
