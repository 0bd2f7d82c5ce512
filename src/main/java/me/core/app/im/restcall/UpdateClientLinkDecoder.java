package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUpdateClientLinkResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 401: the reply to a client link update carries only the result.
 */
public class UpdateClientLinkDecoder extends RestCallDecoder {

	public UpdateClientLinkDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTUpdateClientLinkResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onUpdateClientLink((DTUpdateClientLinkResponse) mRestCallResponse);
	}
}
