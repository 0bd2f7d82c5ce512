package me.syvovik.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the private number order price list. start and end bound the months it applies
 * to; toJson and the String constructor are each other's inverse.
 */
public class NumberPrice {
	public int priceType;
	public int price;
	public int priceTwice;
	public int priceThird;
	public int start;
	public int end;
	public int extraChargeMonthsCount;
	public int extraChargeMonthsPrice;
	public float yearDollarPrice;
	public float extraYearDollarPrice;
	public float yearRMBPrice;
	public float extraYearRMBPrice;

	public NumberPrice() {
	}

	public NumberPrice(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		priceType = o.optInt("priceType");
		price = o.optInt("price");
		priceTwice = o.optInt("priceTwice");
		priceThird = o.optInt("priceThird");
		start = o.optInt("start");
		end = o.optInt("end");
		extraChargeMonthsCount = o.optInt("extraChargeMonthsCount");
		extraChargeMonthsPrice = o.optInt("extraChargeMonthsPrice");
		yearDollarPrice = (float) o.optDouble("yearDollarPrice", 0);
		extraYearDollarPrice = (float) o.optDouble("extraYearDollarPrice", 0);
		yearRMBPrice = (float) o.optDouble("yearRMBPrice", 0);
		extraYearRMBPrice = (float) o.optDouble("extraYearRMBPrice", 0);
	}

	public int getExtraChargeMonthsCount() {
		return extraChargeMonthsCount;
	}

	/**
	 * null when the JSON can't be built.
	 */
	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("priceType", priceType);
			o.put("price", price);
			o.put("priceTwice", priceTwice);
			o.put("priceThird", priceThird);
			o.put("start", start);
			o.put("end", end);
			o.put("extraChargeMonthsCount", extraChargeMonthsCount);
			o.put("extraChargeMonthsPrice", extraChargeMonthsPrice);
			o.put("yearDollarPrice", yearDollarPrice);
			o.put("extraYearDollarPrice", extraYearDollarPrice);
			o.put("yearRMBPrice", yearRMBPrice);
			o.put("extraYearRMBPrice", extraYearRMBPrice);
		} catch (JSONException e) {
			return null;
		}
		return o.toString();
	}

	/**
	 * Copies every field of other into this and returns this.
	 */
	public NumberPrice copyNumberPrice(NumberPrice other) {
		priceType = other.priceType;
		price = other.price;
		priceTwice = other.priceTwice;
		priceThird = other.priceThird;
		start = other.start;
		end = other.end;
		extraChargeMonthsCount = other.extraChargeMonthsCount;
		extraChargeMonthsPrice = other.extraChargeMonthsPrice;
		yearDollarPrice = other.yearDollarPrice;
		extraYearDollarPrice = other.extraYearDollarPrice;
		yearRMBPrice = other.yearRMBPrice;
		extraYearRMBPrice = other.extraYearRMBPrice;
		return this;
	}

	@Override
	public String toString() {
		return toJson();
	}
}
