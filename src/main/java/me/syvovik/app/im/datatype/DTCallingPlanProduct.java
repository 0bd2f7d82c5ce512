package me.syvovik.app.im.datatype;

import org.json.JSONObject;

/**
 * A calling plan: as a product for sale (productId, type, price) or as a plan the user bought
 * (id, phoneNum).
 */
public class DTCallingPlanProduct {
	public String productId;
	public int type;
	public float price;
	public int id;
	public String phoneNum;

	public String getProductId() {
		return productId;
	}

	public int getType() {
		return type;
	}

	public void buildProductFromJson(JSONObject json) {
		productId = json.optString("id");
		type = json.optInt("type");
		price = (float) json.optDouble("price", 0);
	}

	public void buildBoughtFromJson(JSONObject json) {
		id = json.optInt("id");
		phoneNum = json.optString("phoneNum");
		productId = json.optString("productId");
		type = json.optInt("type");
	}

	@Override
	public String toString() {
		return "productId=" + productId + " type=" + type + " price=" + price + " id=" + id + " phoneNum=" + phoneNum;
	}
}
