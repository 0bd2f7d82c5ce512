package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoCheckUserEnableResponse extends DTRestCallBase {
	public boolean enable;

	@Override
	public String toString() {
		return super.toString() + " enable=" + enable;
	}
}
