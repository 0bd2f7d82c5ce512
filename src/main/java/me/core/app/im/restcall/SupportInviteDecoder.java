package me.core.app.im.restcall;

import me.core.app.im.datatype.DTSupportInviteResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 2510: the reply to an invite support request carries the result and the credits given.
 */
public class SupportInviteDecoder extends RestCallDecoder {

	public SupportInviteDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTSupportInviteResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		((DTSupportInviteResponse) mRestCallResponse).amount = json.optInt("amount");
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSupportInviteResponse(mRestCallResponse);
	}
}
