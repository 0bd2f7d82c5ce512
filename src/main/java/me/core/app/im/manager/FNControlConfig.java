package me.core.app.im.manager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Which native ad placements are sent to AdMob instead, read from a config like
 * {"ratio":50, "redirectToAdMob":[1,2], "whiteCountry":["US"], "countryRatio":{"IN":{"1":30}}}:
 * the global share, the placements it applies to, the countries never redirected, and per
 * country and placement shares.
 */
public class FNControlConfig {
	public int ratio;
	public ArrayList<Integer> redirectToAdMobList = new ArrayList<>();
	public ArrayList<String> whiteCountryList = new ArrayList<>();
	private JSONObject countryRatio = new JSONObject();

	public void parseJsonConfig(String json) {
		if (json == null || json.isEmpty()) {
			return;
		}
		try {
			JSONObject config = new JSONObject(json);
			ratio = config.optInt("ratio", 0);
			JSONArray placements = config.optJSONArray("redirectToAdMob");
			for (int i = 0; placements != null && i < placements.length(); i++) {
				redirectToAdMobList.add(placements.getInt(i));
			}
			JSONArray countries = config.optJSONArray("whiteCountry");
			for (int i = 0; countries != null && i < countries.length(); i++) {
				whiteCountryList.add(countries.getString(i));
			}
			JSONObject perCountry = config.optJSONObject("countryRatio");
			if (perCountry != null) {
				countryRatio = perCountry;
			}
		} catch (Exception e) {
			// A malformed config redirects nothing.
		}
	}

	/** The share for this country and placement, or -1 when the config names none. */
	public int getRatioForCountry(int placementType, String isoCC) {
		JSONObject country = isoCC == null ? null : countryRatio.optJSONObject(isoCC);
		return country == null ? -1 : country.optInt(String.valueOf(placementType), -1);
	}
}
