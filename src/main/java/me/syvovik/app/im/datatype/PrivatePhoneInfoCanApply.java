package me.syvovik.app.im.datatype;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A private phone number that can be bought, as the number search lists it.
 */
public class PrivatePhoneInfoCanApply implements Serializable {
	public String phoneNumber;
	public int countryCode;
	public int areaCode;
	public String isoCountryCode;
	public String cityName;
	public int phoneType;
	public int category;
	public int providerId;
	public String packageServiceId;
	public int useHistory;
	public int goodNumberLevel;

	public static PrivatePhoneInfoCanApply fromJSONObject(JSONObject json) {
		PrivatePhoneInfoCanApply info = new PrivatePhoneInfoCanApply();
		info.phoneNumber = json.optString("phoneNumber");
		info.countryCode = json.optInt("countryCode");
		info.areaCode = json.optInt("areaCode");
		info.isoCountryCode = json.optString("isoCountryCode");
		info.cityName = json.optString("cityName");
		info.phoneType = json.optInt("phoneType");
		info.category = json.optInt("category");
		info.providerId = json.optInt("providerId");
		info.packageServiceId = json.optString("packageServiceId", null);
		info.useHistory = json.optInt("useHistory");
		info.goodNumberLevel = json.optInt("goodNumberLevel");
		return info;
	}

	@Override
	public String toString() {
		return "phoneNumber=" + phoneNumber + " countryCode=" + countryCode + " areaCode=" + areaCode + " isoCountryCode="
				+ isoCountryCode + " cityName=" + cityName + " phoneType=" + phoneType + " category=" + category + " providerId="
				+ providerId + " packageServiceId=" + packageServiceId + " useHistory=" + useHistory + " goodNumberLevel="
				+ goodNumberLevel;
	}
}
