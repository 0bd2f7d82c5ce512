/*
 * Decodes the reply to buying an advanced calling plan and forwards the response to TpClient. It
 * fills in the balance, the list of calling plans, and the purchased plan id and product. Only
 * error code 0 is decoded; other codes leave these fields unset.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAdvancedPlanRestCall extends RestCallDecoder {
	public PurchaseAdvancedPlanRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTPurchaseAdvancedPlanResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {

		if (mRestCallResponse.getErrCode() == 0) {
			try {
				DTPurchaseAdvancedPlanResponse res = (DTPurchaseAdvancedPlanResponse) mRestCallResponse;
				// getDouble throws on a missing balance, which stops all further decoding. The
				// double is narrowed to float when stored.
				double balance = jsonObj.getDouble("balance");

				res.balance = (float)balance;

				JSONArray jArrayCallPlans = jsonObj.getJSONArray("callPlans");
				// An empty callPlans array leaves callingPlans as it was, instead of assigning an
				// empty list.
				if (jArrayCallPlans.length() > 0) {
					ArrayList<DTCallingPlanProduct> callingPlans = new ArrayList<DTCallingPlanProduct>();

					for (int i = 0; i < jArrayCallPlans.length(); i++) {
						JSONObject jPlan = jArrayCallPlans.getJSONObject(i);
						DTCallingPlanProduct product = new DTCallingPlanProduct();
						// Plan entries are parsed with buildBoughtFromJson, while the purchased
						// product below uses buildProductFromJson.
						product.buildBoughtFromJson(jPlan);

						callingPlans.add(product);
					}
					res.callingPlans = callingPlans;
				}

				// Fields are assigned as they are read. A JSONException from here on leaves
				// balance and callingPlans set but the purchase fields missing.
				JSONObject jPurchasedPlan = jsonObj.getJSONObject("purchase");

				res.purchasedPlanId = jPurchasedPlan.getInt("callPlanId");

				JSONObject jPurchasedProduct = jPurchasedPlan
						.getJSONObject("product");
				DTCallingPlanProduct product = new DTCallingPlanProduct();

				product.buildProductFromJson(jPurchasedProduct);

				res.purchasedProduct = product;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onPurchaseAdvancedPlanProductResponse(
				(DTPurchaseAdvancedPlanResponse) mRestCallResponse);
	}

}
