package me.core.app.im.restcall;

import me.core.app.im.manager.MultipleDeviceSyncManager;
import org.json.JSONObject;

/**
 * Tag 3301: records a completed Facebook like task.
 */
public class ShareFacebookLikeDecoder extends RestCallDecoder {

	public ShareFacebookLikeDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		if (mRestCallResponse.getErrCode() == 0) {
			MultipleDeviceSyncManager.getInstance().handleFacebookLikeTaskState(json);
		}
	}

	@Override
	public void onRestCallResponse() {
	}
}
