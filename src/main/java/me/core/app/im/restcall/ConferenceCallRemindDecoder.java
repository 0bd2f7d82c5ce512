/*
 * Decodes a conference call remind reply into the DTConferenceCallRemindResponse made in the
 * constructor, and onRestCallResponse forwards that object to
 * TpClient.onRemindConferenceCallUsers.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallRemindResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decode a conference call remind response.
 */
public class ConferenceCallRemindDecoder extends BaseRestCall{

	public ConferenceCallRemindDecoder(String restCallUrl, int refId) {
		super(restCallUrl, refId);
		this.mRestCallResponse = new DTConferenceCallRemindResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTConferenceCallRemindResponse conferenceCallRemindResponse = (DTConferenceCallRemindResponse)this.mRestCallResponse;
		try {
			// The branch follows the error code already on the response object, not a field of
			// this JSON. When that code is nonzero, ErrCode and Reason are read from the reply as
			// well.
			if(conferenceCallRemindResponse.getErrCode() == 0){
				conferenceCallRemindResponse.setResult(jsonObj.getInt("Result"));
			}
			else{
				conferenceCallRemindResponse.setResult(jsonObj.getInt("Result"));
				conferenceCallRemindResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				conferenceCallRemindResponse.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			// A missing key stops decoding at that point. Fields set before it keep their values,
			// and the exception is only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onRemindConferenceCallUsers((DTConferenceCallRemindResponse)this.mRestCallResponse);
	}
}
