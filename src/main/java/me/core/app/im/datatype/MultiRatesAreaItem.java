package me.core.app.im.datatype;

public class MultiRatesAreaItem {
	public int countryCode;
	public String countryName;
}
