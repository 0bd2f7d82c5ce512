package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoCheckCountryCmd extends DTRestCallBase {
	public String isoCountryCode;

	@Override
	public String toString() {
		return super.toString() + " isoCountryCode=" + isoCountryCode;
	}
}
