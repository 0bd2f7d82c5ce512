// Stand-in for the app's server behind libtzim, its part for storage: the backup space and its files: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerStorage implements ServerStandIn.Part {
	/** 702 gives the account's backup space url ("" before one is set), 701 sets it. */
	@Override
	public JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
		if (tag != 701 && tag != 702) {
			return null;
		}
		if (account == null) {
			return new JSONObject().put("Result", 0).put("ErrCode", ServerStandIn.ERR_NOT_ACTIVATED).put("Reason", "not activated");
		}
		if (tag == 701) {
			account.put("spaceUrl", params.get("spaceUrl"));
			return new JSONObject().put("Result", 1);
		}
		return new JSONObject().put("Result", 1).put("spaceUrl", account.optString("spaceUrl")).put("secureCookie", "")
				.put("lat", 0).put("lng", 0);
	}
}
