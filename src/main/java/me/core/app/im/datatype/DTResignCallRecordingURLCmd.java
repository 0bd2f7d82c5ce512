package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTResignCallRecordingURLCmd extends DTRestCallBase {
	public String recordID;
}
