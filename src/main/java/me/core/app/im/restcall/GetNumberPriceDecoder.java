package me.core.app.im.restcall;

import org.json.JSONObject;

import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.tpevent.TpClient;

/**
 * Reads the answer of the number price request (tag 706): the store product, its dollar prices and the price in credits.
 */
public class GetNumberPriceDecoder extends RestCallDecoder {

	public GetNumberPriceDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		parseResponse(json, DTGetNumberPriceResponse.class);
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetNumberPrice((DTGetNumberPriceResponse) mRestCallResponse);
	}
}
