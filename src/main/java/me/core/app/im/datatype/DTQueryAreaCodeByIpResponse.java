package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

/**
 * The city and region the server places the caller's IP address in.
 */
public class DTQueryAreaCodeByIpResponse extends DTRestCallBase {
	public String city;
	public String region;

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
		city = json.optString("city");
		region = json.optString("region");
	}
}
