package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to push a notice to the conference creator; json is sent as one parameter.
 */
public class DTConferenceCallNotifyPushCmd extends DTRestCallBase {
	public String json;

	public DTConferenceCallNotifyPushCmd(String creatorId, String conferenceId, String content) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("creatorId", creatorId);
			obj.put("conferenceId", conferenceId);
			obj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		json = obj.toString();
	}
}
