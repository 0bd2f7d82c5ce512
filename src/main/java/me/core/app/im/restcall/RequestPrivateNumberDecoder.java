package me.core.app.im.restcall;

import org.json.JSONObject;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;

/**
 * Reads the answer of the number search (tag 607): the free chance and the numbers that can be had.
 */
public class RequestPrivateNumberDecoder extends RestCallDecoder {

	public RequestPrivateNumberDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		parseResponse(json, DTRequestPrivateNumberResponse.class);
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onRequestPrivateNumberResponse((DTRequestPrivateNumberResponse) mRestCallResponse);
	}
}
