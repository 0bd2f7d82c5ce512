package me.core.app.im.restcall;

import me.core.app.im.datatype.DTTelbeZoChooseProductResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 502: the reply to a chosen top-up product carries only the result.
 */
public class TelbeZoChooseProductDecoder extends RestCallDecoder {

	public TelbeZoChooseProductDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTTelbeZoChooseProductResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onTelbeZoChooseProductResponse((DTTelbeZoChooseProductResponse) mRestCallResponse);
	}
}
