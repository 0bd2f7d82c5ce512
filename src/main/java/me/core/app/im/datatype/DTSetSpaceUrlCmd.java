package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetSpaceUrlCmd extends DTRestCallBase {
	public String rootUrl;
}
