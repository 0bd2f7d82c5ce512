package me.syvovik.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A credit product sold by the app itself: amount credits for price in currency.
 */
public class DTVirtualProduct {
	public String productId;
	public String bundleId;
	public String name;
	public int type;
	public long amount;
	public String subject;
	public String description;
	public float price;
	public float priceUSD;
	public String currency;
	public String isoCountryCode;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The product as JSON text, or null when it can't be built.
	 */
	public String toJsonRep() {
		try {
			JSONObject o = new JSONObject();
			o.put("id", productId);
			o.put("bid", bundleId);
			o.put("name", name);
			o.put("type", type);
			o.put("amount", amount);
			o.put("subject", subject);
			o.put("description", description);
			o.put("price", price);
			o.put("priceUSD", priceUSD);
			o.put("currency", currency);
			o.put("isoCC", isoCountryCode);
			return o.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return toJsonRep();
	}
}
