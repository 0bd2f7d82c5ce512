package me.core.app.im.secretary;

import org.json.JSONObject;

/** An offer announced to the user: name, ad provider type, reward credits and icon md5. */
public class OfferData {
	private String offerName;
	private int adType;
	private String credits;
	private String md5;

	public OfferData() {
	}

	/** Reads the offer from the JSON meta data of a push or web message. */
	public OfferData(String metaData) {
		JSONObject json;
		try {
			json = new JSONObject(metaData);
		} catch (Exception e) {
			return;
		}
		offerName = json.optString("offerName");
		adType = json.optInt("adType");
		credits = json.optString("credits");
		md5 = json.optString("md5");
	}

	public String getOfferName() {
		return offerName;
	}

	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
