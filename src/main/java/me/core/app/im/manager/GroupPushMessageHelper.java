package me.core.app.im.manager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * A group message delivered by push (push type 254) carries a JSON envelope as its content: the
 * text under "content" and the mentioned user ids under "atUsers". Other content is left as it is.
 */
public class GroupPushMessageHelper {

	public static void reunpackGroupMessage(DTMessage message) {
		try {
			JSONObject envelope = new JSONObject(message.getContent());
			message.setContent(envelope.optString("content", message.getContent()));
			JSONArray at = envelope.optJSONArray("atUsers");
			if (at != null) {
				ArrayList<String> users = new ArrayList<>();
				for (int i = 0; i < at.length(); i++) {
					users.add(at.optString(i));
				}
				message.setAtUsers(users);
			}
		} catch (Exception e) {
			// Not an envelope: the content is the text itself.
		}
	}
}
