package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetNumberPriceResponse extends DTRestCallBase {
	public String productId;
	public boolean isMonth;
	public double monthDollarPrice;
	public double yearDollarPrice;
	public int price;
}
