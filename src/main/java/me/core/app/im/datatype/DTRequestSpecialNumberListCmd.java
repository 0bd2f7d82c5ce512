package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestSpecialNumberListCmd extends DTRestCallBase {
	public String code;
	public boolean likeSearch;
	public boolean fuzzySearch;
}
