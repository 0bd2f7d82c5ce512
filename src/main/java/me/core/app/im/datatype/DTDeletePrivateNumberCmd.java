package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDeletePrivateNumberCmd extends DTRestCallBase {
	public String phoneNumber;
}
