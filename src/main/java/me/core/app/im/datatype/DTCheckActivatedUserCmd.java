package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a user was already activated with the given email, phone or device conditions.
 */
public class DTCheckActivatedUserCmd extends DTRestCallBase {
	public String jsonCondition;
	public int countryCode;

	/**
	 * The conditions as one JSON object; a null condition is left out.
	 */
	public static String toJsonRep(int conditionType, String firstCondition, String secondCondition,
			String thirdCondition) {
		JSONObject json = new JSONObject();
		try {
			json.put("conditionType", conditionType);
			json.put("firstCondition", firstCondition);
			json.put("secondCondition", secondCondition);
			json.put("thirdCondition", thirdCondition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
