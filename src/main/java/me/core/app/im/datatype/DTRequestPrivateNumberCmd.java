package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestPrivateNumberCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public int npanxx;
	public String nearByAreaCode;
	public String providerIdList;
	public String isoCountryCode;
	public boolean supportCA;
	public String state;
	public String city;
	public int useStateCity;
	public int forceCheckNearByType;

	public String getNearByAreaCode() {
		return nearByAreaCode;
	}

	public String getProviderIdList() {
		return providerIdList;
	}
}
