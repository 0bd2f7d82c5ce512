package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCheckGoogleVoiceNumberCmd extends DTRestCallBase {
	public String phoneNumber;
}
