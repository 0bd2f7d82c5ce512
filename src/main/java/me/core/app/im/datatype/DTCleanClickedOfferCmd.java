package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCleanClickedOfferCmd extends DTRestCallBase {
	public long timestamp;
	public String countryCode;

	@Override
	public String toString() {
		return super.toString() + " timestamp=" + timestamp + " countryCode=" + countryCode;
	}
}
