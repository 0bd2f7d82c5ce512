package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPrivateNumberSettingCmd extends DTRestCallBase {
	public me.syvovik.app.im.datatype.PrivatePhoneItemOfMine item;
}
