/*
 * Handles replies for tags 1024 and 1025, which share this class and differ only in offerAdvance.
 * No JSON is decoded, so TpClient receives the plain DTRestCallBase together with that flag.
 */
package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class SowOfferAdvanceDecoder extends BaseRestCall {
	public final boolean offerAdvance;

	public SowOfferAdvanceDecoder(String responseData, int commandCookie, boolean offerAdvance) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTRestCallBase();
		this.offerAdvance = offerAdvance;
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSowOfferAdvanceResponse(mRestCallResponse, offerAdvance);
	}

	@Override
	public void decodeResponseData(JSONObject responseJsonObj) {

	}
}
