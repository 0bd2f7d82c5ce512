package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTChangeFreeSMSModeCmd extends DTRestCallBase {
	public int targetMode;
}
