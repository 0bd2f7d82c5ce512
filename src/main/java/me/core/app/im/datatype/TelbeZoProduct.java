package me.core.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

import me.core.app.im.telbezo.TelbeZoPromotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mobile top-up product: the amount in the buyer's currency, the amount the target receives in
 * local currency, and the commission and the ways it can be paid.
 */
public class TelbeZoProduct implements Serializable {
	public String productId;
	public String platformId;
	public String carrier;
	public double amount;
	public String currencyCode;
	public double localAmount;
	public String localCurrency;
	public double commission;
	public int takeCommission;
	public TelbeZoPromotion promotion;
	public ArrayList<TelbeZoCommissionPayType> commissionPayTypes = new ArrayList<TelbeZoCommissionPayType>();
	public TelbeZoCommissionPayType commissionPayTypeChoosed;

	/**
	 * Returns null only for null input; missing keys give "" and 0.
	 */
	public static TelbeZoProduct fromJSONObject(JSONObject json) {
		if (json == null) {
			return null;
		}
		TelbeZoProduct product = new TelbeZoProduct();
		product.productId = json.optString("productId");
		product.platformId = json.optString("platformId");
		product.carrier = json.optString("carrier");
		product.amount = json.optDouble("amount", 0);
		product.currencyCode = json.optString("currencyCode");
		product.localAmount = json.optDouble("localAmount", 0);
		product.localCurrency = json.optString("localCurrency");
		product.commission = json.optDouble("commission", 0);
		product.takeCommission = json.optInt("takeCommission");
		JSONArray payTypes = json.optJSONArray("commissionPayTypes");
		for (int i = 0; payTypes != null && i < payTypes.length(); i++) {
			JSONObject payType = payTypes.optJSONObject(i);
			if (payType != null) {
				product.commissionPayTypes.add(
						new TelbeZoCommissionPayType(payType.optInt("type"), payType.optDouble("amount", 0)));
			}
		}
		return product;
	}

	/**
	 * The chosen product as the JSON text the choose-product request carries.
	 */
	public String getProductInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("productId", productId);
			json.put("platformId", platformId);
			json.put("amount", amount);
			json.put("currencyCode", currencyCode);
			json.put("commission", commission);
			if (promotion != null) {
				json.put("promotionId", promotion.getPromotionId());
			}
			if (commissionPayTypeChoosed != null) {
				json.put("commissionPayType", commissionPayTypeChoosed.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
