package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUserPropertitesCmd extends DTRestCallBase {
	public String userId;
	public String property;
	public int type;
}
