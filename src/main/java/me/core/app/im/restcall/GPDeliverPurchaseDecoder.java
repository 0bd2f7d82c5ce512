/*
 * Reads the reply to a purchase delivery call. With ErrCode 0 it walks the purchase, product and
 * optional coupon objects of the JSON into DTGPDeliverPurchaseResponse value types. With ErrCode 7
 * it reads only developerPayload. For any other code, nothing past the log line is read.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class GPDeliverPurchaseDecoder extends RestCallDecoder {

	public GPDeliverPurchaseDecoder(String WebURL, int CommandTag) {
		super(WebURL, CommandTag);
	}
	
	@Override
	public void decodeResponseData(JSONObject jsonObject) {
		// The full reply is logged before any branch, so it reaches the log whatever the ErrCode.
		TZLog.d("GPDeliverPurchaseDecoder", "GPDeliverPurchaseDecoder, decodeResponseData:" + jsonObject.toString());
		if (mRestCallResponse.getErrCode() == 0) {
            try {
                // When absent, duplicate falls back to false, balance to 0, and
                // creditExchangeRatio to NaN under optDouble.
                boolean isDuplicate = jsonObject.optBoolean("duplicate", false);
                int balance = jsonObject.optInt("balance");
                double creditExchangeRatio = jsonObject.optDouble("creditExchangeRatio");
                JSONObject purchaseJson = jsonObject.optJSONObject("purchase");
                // product is looked up inside purchase, so a reply with no purchase object throws
                // NullPointerException here, and the catch below logs it.
                JSONObject productJson = purchaseJson.optJSONObject("product");
                JSONObject actionResultJson = jsonObject.optJSONObject("actionResult");

                String productId = productJson.optString("id");
                String productName = productJson.optString("name");
                int productAmount = productJson.optInt("amount");
                int productType = productJson.optInt("type");
                // The Product constructor takes type before amount, the reverse of the order in
                // which they are read.
                DTGPDeliverPurchaseResponse.Product product = new DTGPDeliverPurchaseResponse.Product(productId, productName, productType, productAmount);

                int quantity = purchaseJson.optInt("quantity");
                String developerPayload = purchaseJson.optString("developerPayload");
                String orderId = purchaseJson.optString("orderId");
                int totalCredits = purchaseJson.optInt("totalCredits");

                DTGPDeliverPurchaseResponse.Purchase purchase = new DTGPDeliverPurchaseResponse.Purchase();
                purchase.developerPayload = developerPayload;
                purchase.orderId = orderId;
                purchase.product = product;
                purchase.quantity = quantity;
                purchase.totalCredits = totalCredits;

                JSONObject couponJson = jsonObject.optJSONObject("coupon");
                // The coupon object is optional, and its absence skips only this block.
                if (couponJson != null) {
                    int couponId = couponJson.optInt("id");
                    int couponType = couponJson.optInt("type");
                    int bonus = couponJson.optInt("bonus");
                    int resultStatus = couponJson.optInt("resultStatus");

                    DTGPDeliverPurchaseResponse.Coupon coupon = new DTGPDeliverPurchaseResponse.Coupon(couponId, couponType, bonus, resultStatus);
                }

            } catch (Exception e) {
                TZLog.d("GPDeliverPurchaseDecoder", "GPDeliverPurchaseDecoder, e:" + e.toString());
            }
        } else if (mRestCallResponse.getErrCode() == 7) {
            // With ErrCode 7, developerPayload is read from the top level of the reply rather than
            // from a purchase object.
            String developerPayload = jsonObject.optString("developerPayload");
            DTGPDeliverPurchaseResponse.Purchase purchase = new DTGPDeliverPurchaseResponse.Purchase();
            purchase.developerPayload = developerPayload;
        }
	}

	@Override
	public void onRestCallResponse() {
	}

}
