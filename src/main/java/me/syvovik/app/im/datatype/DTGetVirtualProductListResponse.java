package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetVirtualProductListResponse extends DTRestCallBase {
	public ArrayList<DTGPInAppProduct> gpInAppProductList;
	public ArrayList<DTVirtualProduct> selfProductList;
	public ArrayList<Integer> paymentTypes;
	public String braintreeInfo;

	@Override
	public String toString() {
		return super.toString() + " gpInAppProductList=" + gpInAppProductList + " selfProductList=" + selfProductList +
				" paymentTypes=" + paymentTypes + " braintreeInfo=" + braintreeInfo;
	}
}
