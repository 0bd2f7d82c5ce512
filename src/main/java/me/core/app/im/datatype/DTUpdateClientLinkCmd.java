package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateClientLinkCmd extends DTRestCallBase {
	public String xip;
}
