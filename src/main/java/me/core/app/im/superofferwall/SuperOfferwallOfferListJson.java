/*
 * Serializes a pair of offers, a first one and a repeated one, as one JSON object keyed by the
 * first offer's md5Name. It sets repeat to "1" and puts both entries, in order, under "offerList".
 */
package me.core.app.im.superofferwall;

import java.util.ArrayList;

import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperOfferwallOfferListJson {
	/**
	 * Per-offer fields for the pair; unlike SuperOfferwallOfferJson, an entry carries no md5Name
	 * or isOfferFree.
	 */
	public static class OfferEntry{
		public String name;
		public String storeId;
		public String completed;
		public String rewards;
		public String offerid;
		public String adProviderId;
		public OfferEntry(DTSuperOfferWallObject offer){
			this.name = offer.name;
			this.completed = ""+(offer.isCompletedOffer?1:0);
			this.rewards = offer.reward;
			this.offerid = offer.offerid;
			this.adProviderId = ""+offer.adProviderType;
			this.storeId = offer.getPackageName();
		}
	}
	public String repeat = "1";
	public String md5Name;
	public ArrayList<OfferEntry> offers = new ArrayList<SuperOfferwallOfferListJson.OfferEntry>();
	/**
	 * The order is fixed, with firstOffer at index 0 and repeatedOffer at index 1; the repeated
	 * offer's md5Name is not kept.
	 */
	public SuperOfferwallOfferListJson(DTSuperOfferWallObject firstOffer,DTSuperOfferWallObject repeatedOffer){
		this.md5Name = firstOffer.md5Name;
		OfferEntry entry0 = new OfferEntry(firstOffer);
		OfferEntry entry1 = new OfferEntry(repeatedOffer);
		offers.add(entry0);
		offers.add(entry1);
	}
	
	/**
	 * store_id is written per entry only when non-empty. A JSONException is logged and null is
	 * returned, so callers must check.
	 */
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("repeat", repeat);
			obj.put("md5Name", md5Name);
			JSONArray array = new JSONArray();
			for(OfferEntry entry : offers){
				JSONObject objitme = new JSONObject();
				objitme.put("name", entry.name);
				objitme.put("completed", entry.completed);
				objitme.put("rewards", entry.rewards);
				objitme.put("offerid", entry.offerid);
				objitme.put("adprovider_id", entry.adProviderId);
				if(entry.storeId != null && !"".equals(entry.storeId))
					objitme.put("store_id", entry.storeId);
				array.put(objitme);
			}
			obj.put("offerList", array);
			return obj;
		} catch (JSONException e) {
			TZLog.i("superofferwall", "toJsonObject exception e = " + ExceptionUtils.getStackTrace(e));
		}
		return null;
	}
}
