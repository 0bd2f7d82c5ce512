package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetGwebInfoBusResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 105: reads the login-time ad and config settings; the reply's keys are the response's field
 * names.
 */
public class GetGwebInfoBusDecoder extends RestCallDecoder {

	public GetGwebInfoBusDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGetGwebInfoBusResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		if (mRestCallResponse.getErrCode() == 0) {
			parseResponse(json, DTGetGwebInfoBusResponse.class);
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetGwebInfoBusResponse((DTGetGwebInfoBusResponse) mRestCallResponse);
	}
}
