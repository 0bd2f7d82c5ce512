/*
 * Copies one DTSuperOfferWallObject into string fields and writes them out as a flat JSON object.
 * Booleans become "1" or "0" and the provider type becomes decimal text.
 */
package me.core.app.im.superofferwall;

import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperOfferwallOfferJson{
	public String name;
	public String packageName;
	/**
	 * Stays "0" here, whereas SuperOfferwallOfferListJson sends "1".
	 */
	public String repeat = "0";
	public String md5Name;
	public String completed;
	public String rewards;
	public String offerid;
	public String adProviderId;
	public String isOfferFree;
	public SuperOfferwallOfferJson(DTSuperOfferWallObject offer){
		this.name = offer.name;
		this.md5Name = offer.md5Name;
		this.completed = ""+(offer.isCompletedOffer?1:0);
		this.rewards = offer.reward;
		this.offerid = offer.offerid;
		this.adProviderId = ""+offer.adProviderType;
		this.isOfferFree = offer.isOfferFree?"1":"0";
		this.packageName = offer.getPackageName();
	}
	
	/**
	 * store_id is added only for a non-empty package name. A JSONException makes this return null,
	 * so callers must check the result.
	 */
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("repeat", repeat);
			obj.put("md5Name", md5Name);
			obj.put("completed", completed);
			obj.put("rewards", rewards);
			obj.put("offerid", offerid);
			obj.put("adprovider_id", adProviderId);
			obj.put("isOfferFree", isOfferFree);
			if(packageName != null && !"".equals(packageName))
				obj.put("store_id", packageName);
		} catch (JSONException e) {
			obj = null;
			TZLog.e("superofferwall", " toJsonObject error "+ExceptionUtils.getStackTrace(e));
		}
		
		return obj;
	}
	
}
