package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class BindWxCmd extends DTRestCallBase {
	public int type;
	public String id;
}
