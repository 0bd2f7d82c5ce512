package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag 600: keeps the JSON text of each conference in the list.
 */
public class ConferenceCallListDecoder extends RestCallDecoder {

	public ConferenceCallListDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTConferenceCallListResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		JSONArray list = json.optJSONArray("conferenceList");
		String[] localCache = new String[list == null ? 0 : list.length()];
		for (int i = 0; i < localCache.length; i++) {
			localCache[i] = list.optString(i);
		}
		((DTConferenceCallListResponse) mRestCallResponse).localCache = localCache;
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onQueryConferenceCallList((DTConferenceCallListResponse) mRestCallResponse);
	}
}
