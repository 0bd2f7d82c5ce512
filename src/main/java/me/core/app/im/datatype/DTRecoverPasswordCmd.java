package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset code; type 1 is by email, 2 by phone number.
 */
public class DTRecoverPasswordCmd extends DTRestCallBase {
	public int type;
	public String json;
	public String userId;
	public int noCode;

	/**
	 * The account as JSON: {"email": value, "countryCode": 1} or {"phoneNumber": value, ...}.
	 */
	public static String toJsonRep(String key, String value, int countryCode) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
			json.put("countryCode", countryCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
