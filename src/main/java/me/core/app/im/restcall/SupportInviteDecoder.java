package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 2510: the reply to an invite support request carries only the result.
 */
public class SupportInviteDecoder extends RestCallDecoder {

	public SupportInviteDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSupportInviteResponse(mRestCallResponse);
	}
}
