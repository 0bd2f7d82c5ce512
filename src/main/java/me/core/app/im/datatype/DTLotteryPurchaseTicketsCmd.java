package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DTLotteryPurchaseTicketsCmd extends DTRestCallBase {
	public int mTicketsCount;
	public int apiVersion = 2;
	public int timezone;
	public String userLanguage;
	public int purchaseType;
	public String couponId;
	public int couponType;
	public int supportMaterialPrize;
	public int activeLotteryTask;

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ticketsCount", mTicketsCount);
			json.put("apiVersion", apiVersion);
			json.put("timezone", timezone);
			json.put("userLanguage", userLanguage);
			json.put("purchaseType", purchaseType);
			json.put("couponId", couponId);
			json.put("couponType", couponType);
			json.put("supportMaterialPrize", supportMaterialPrize);
			json.put("activeLotteryTask", activeLotteryTask);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
