package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetPhoneNumberPriceListResponse extends DTRestCallBase {
	public int priceVersion;
	public ArrayList<NumberPrice> numberPriceList;

	@Override
	public String toString() {
		return super.toString() + " priceVersion=" + priceVersion + " numberPriceList=" + numberPriceList;
	}
}
