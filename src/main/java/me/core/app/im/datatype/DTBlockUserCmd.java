package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUserItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks (newVersionFlg 3), unblocks (2) or deletes (1) a friend. An unblock also sends the
 * user to set up again and the sender's name.
 */
public class DTBlockUserCmd extends DTRestCallBase {
	public long friendUserId;
	public int newVersionFlg;
	public String selfName;
	public DTUserItem usersToSetup;

	public String toJsonUnBlockInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("selfName", selfName);
			if (usersToSetup != null) {
				JSONObject user = new JSONObject();
				user.put("userId", usersToSetup.userID);
				user.put("elraniaId", usersToSetup.elraniaID);
				user.put("displayName", usersToSetup.displayName);
				json.put("usersToSetup", user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
