package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestNXXListCmd extends DTRestCallBase {
	public int npa;
}
