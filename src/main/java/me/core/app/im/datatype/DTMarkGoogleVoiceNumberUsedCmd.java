package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTMarkGoogleVoiceNumberUsedCmd extends DTRestCallBase {
	public String phoneNumber;
}
