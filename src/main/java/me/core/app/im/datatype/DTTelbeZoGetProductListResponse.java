package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoGetProductListResponse extends DTRestCallBase {
	public ArrayList<TelbeZoProduct> productList;

	@Override
	public String toString() {
		return super.toString() + " productList=" + productList;
	}
}
