/*
 * Decodes the reply to a conference-call cancel and hands the filled response object to the
 * TpClient singleton's cancel callback.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallCancelResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCallCancelDecoder extends RestCallDecoder {

	public ConferenceCallCancelDecoder(String tag, int requestCommandTag) {
		super(tag, requestCommandTag);

		mRestCallResponse = new DTConferenceCallCancelResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		try {
			DTConferenceCallCancelResponse convertResponse = (DTConferenceCallCancelResponse) mRestCallResponse;

			// Branches on the error code the response object already holds; only the error branch
			// copies ErrCode and Reason from the JSON.
			if (convertResponse.getErrCode() == 0) {

				convertResponse.setResult(jsonObj.getInt("Result"));

			} else {
				convertResponse.setResult(jsonObj.getInt("Result"));
				convertResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				convertResponse.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {

			// A missing or non-integer key throws at that get call, so the fields after it keep
			// their earlier values.
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		DTConferenceCallCancelResponse cancelResponse = (DTConferenceCallCancelResponse) mRestCallResponse;

		TpClient.getInstance().onCancelConferenceCall(cancelResponse);
	}

}
