package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGPPurchaseFailedResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 5: the reply to a reported failed purchase.
 */
public class GPPurchaseFailedDecoder extends RestCallDecoder {

	public GPPurchaseFailedDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGPPurchaseFailedResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		((DTGPPurchaseFailedResponse) mRestCallResponse).developerPayload = json.optString("developerPayload");
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onReportGPPurchaseFailedResponse((DTGPPurchaseFailedResponse) mRestCallResponse);
	}
}
