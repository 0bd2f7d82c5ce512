package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTForwardCallRecordingCmd extends DTRestCallBase {
	public String recordID;
	public String mails;
	public String title;
	public String content;
}
