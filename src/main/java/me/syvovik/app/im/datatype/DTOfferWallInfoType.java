package me.syvovik.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An offer wall provider (adType) and its weight, as stored in the ad config.
 */
public class DTOfferWallInfoType {
	public int adType;
	public int adWeight;

	public static DTOfferWallInfoType fromJson(JSONObject json) {
		DTOfferWallInfoType info = new DTOfferWallInfoType();
		info.adType = json.optInt("adType");
		info.adWeight = json.optInt("adWeight");
		return info;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("adType", adType);
		json.put("adWeight", adWeight);
		return json;
	}

	@Override
	public String toString() {
		return "adType=" + adType + " adWeight=" + adWeight;
	}
}
