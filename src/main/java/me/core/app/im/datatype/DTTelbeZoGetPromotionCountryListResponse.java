package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoGetPromotionCountryListResponse extends DTRestCallBase {
	public ArrayList<String> countryList;

	@Override
	public String toString() {
		return super.toString() + " countryList=" + countryList;
	}
}
