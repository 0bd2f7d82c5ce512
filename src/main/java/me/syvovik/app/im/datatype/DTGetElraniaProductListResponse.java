package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetElraniaProductListResponse extends DTRestCallBase {
	public ArrayList<DTCallingPlanProduct> callingPlanProductList;
	public String appId;
	public ArrayList<Integer> paymentTypes;
	public ArrayList<DTVirtualProduct> selfProductList;
	public ArrayList<DTGPInAppProduct> gpInAppProductList;

	@Override
	public String toString() {
		return super.toString() + " callingPlanProductList=" + callingPlanProductList + " appId=" + appId +
				" paymentTypes=" + paymentTypes + " selfProductList=" + selfProductList +
				" gpInAppProductList=" + gpInAppProductList;
	}
}
