package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card purchase. Card number, cvv, month, year and holder name arrive already encrypted;
 * makeBuyInfo gathers the card fields into buyInfo.
 */
public class DTBrainTreePurchaseCmd extends DTRestCallBase {
	public String productId;
	public int productType;
	public String isoCountryCode;
	public float amount;
	public String currency;
	public String number;
	public String cvv;
	public String month;
	public String year;
	public String cardholderName;
	public String cardPostCode;
	public String cardCountry;
	public String deviceData;
	public int apiVersion;
	public JSONObject privateNumInfoJson;
	public String buyInfo;

	public void makeBuyInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("number", number);
			json.put("cvv", cvv);
			json.put("month", month);
			json.put("year", year);
			json.put("cardholderName", cardholderName);
			json.put("postCode", cardPostCode);
			json.put("country", cardCountry);
			json.put("deviceData", deviceData);
			if (privateNumInfoJson != null) {
				json.put("privateNumInfo", privateNumInfoJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buyInfo = json.toString();
	}

	@Override
	public String toString() {
		return super.toString() + " productId=" + productId + " productType=" + productType + " isoCountryCode="
				+ isoCountryCode + " amount=" + amount + " currency=" + currency + " apiVersion=" + apiVersion;
	}
}
