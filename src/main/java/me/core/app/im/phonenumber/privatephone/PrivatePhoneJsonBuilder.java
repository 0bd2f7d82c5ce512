package me.core.app.im.phonenumber.privatephone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Reads the JSON blobs stored with a private number (filter setting, port-out info, port-out
 * purchase info) into the item's fields, and builds the filter setting from them; each key is named
 * as the field it fills. Malformed JSON is logged and leaves the item unchanged.
 */
public class PrivatePhoneJsonBuilder {
	private static final String TAG = "PrivatePhoneJsonBuilder";

	public static void parseFilterSetting(String json, PrivatePhoneItemOfMine item) {
		try {
			JSONObject o = new JSONObject(json);
			item.useBlock = o.optInt("useBlock", item.useBlock);
			item.callBlockSetting = o.optInt("callBlockSetting", item.callBlockSetting);
			item.callBlockHandle = o.optInt("callBlockHandle", item.callBlockHandle);
			item.allowReceiveSMS = o.optInt("allowReceiveSMS", item.allowReceiveSMS);
			item.blockAllWhiteList = toList(o.optJSONArray("blockAllWhiteList"));
			item.blockNumberList = toList(o.optJSONArray("blockNumberList"));
		} catch (Exception e) {
			TZLog.e(TAG, "parseFilterSetting " + e);
		}
	}

	/** The item's block settings as parseFilterSetting reads them back. */
	public static String buildFilterSetting(PrivatePhoneItemOfMine item) {
		try {
			JSONObject o = new JSONObject();
			o.put("useBlock", item.useBlock);
			o.put("callBlockSetting", item.callBlockSetting);
			o.put("callBlockHandle", item.callBlockHandle);
			o.put("allowReceiveSMS", item.allowReceiveSMS);
			o.putOpt("blockAllWhiteList", item.blockAllWhiteList == null ? null : new JSONArray(item.blockAllWhiteList));
			o.putOpt("blockNumberList", item.blockNumberList == null ? null : new JSONArray(item.blockNumberList));
			return o.toString();
		} catch (Exception e) {
			TZLog.e(TAG, "buildFilterSetting " + e);
			return item.filterSetting;
		}
	}

	public static void parsePortoutInfo(String json, PrivatePhoneItemOfMine item) {
		try {
			JSONObject o = new JSONObject(json);
			item.subscriberName = o.optString("subscriberName");
			item.zipCode = o.optString("zipCode");
			item.accountNumber = o.optString("accountNumber");
			item.pin = o.optString("pin");
			item.portoutExpireTime = o.optLong("portoutExpireTime");
		} catch (Exception e) {
			TZLog.e(TAG, "parsePortoutInfo " + e);
		}
	}

	public static void parsePortoutPurchaseInfo(String json, PrivatePhoneItemOfMine item) {
		try {
			JSONObject o = new JSONObject(json);
			item.isPurchased = o.optInt("isPurchased", item.isPurchased);
			item.isRefundProcessing = o.optInt("isRefundProcessing", item.isRefundProcessing);
			item.currency = o.optString("currency", item.currency);
			item.amount = o.optString("amount", item.amount);
			item.postOutProductID = o.optString("postOutProductID", item.postOutProductID);
		} catch (Exception e) {
			TZLog.e(TAG, "parsePortoutPurchaseInfo " + e);
		}
	}

	private static ArrayList<String> toList(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
