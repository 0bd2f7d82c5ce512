/*
 * Decoder for calls whose reply is not used: it sets no response object of its own and does
 * nothing on decode or delivery.
 */
package me.core.app.im.restcall;

import org.json.JSONObject;

public class NoOpRestCall extends RestCallDecoder {

	public NoOpRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
	}

	@Override
	public void decodeResponseData(JSONObject responseData) {
	}
	

	@Override
	public void onRestCallResponse() {
	}

}
