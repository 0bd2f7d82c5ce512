/*
 * Decodes the create-conference reply into a DTConferenceCallCreateResponse and hands it to
 * TpClient.onCreateConferenceCall. On success it fills the conference details, and on failure it
 * fills the error fields.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallCreateResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConferenceCallDecoder extends RestCallDecoder {

	public CreateConferenceCallDecoder(String logTag,int baseTag) {
		super(logTag,baseTag);
		mRestCallResponse = new DTConferenceCallCreateResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		DTConferenceCallCreateResponse rsp = (DTConferenceCallCreateResponse)mRestCallResponse;
		try {
			// On success the first six fields are read in order with get*, so one missing key
			// throws and the later ones are skipped. optInt gives maxAttendees 0 when absent.
			// maxAttendees is also read on failure: a failure reply carrying "maxAttendees":10
			// stores 10 next to ErrCode and Reason.
			if(mRestCallResponse.getErrCode() == 0) {
				rsp.setResult(rspJsonObj.getInt("Result"));
				rsp.conferenceId = rspJsonObj.getString("conferenceId");
				rsp.bridgeId = rspJsonObj.getString("bridgeId");
				rsp.dialInNumber = rspJsonObj.getString("dialInNumber");
				rsp.countryCode = rspJsonObj.getString("countryCode");
				rsp.platformType = rspJsonObj.getInt("platformType");
				rsp.maxAttendees = rspJsonObj.optInt("maxAttendees");
			} else {
				rsp.setResult(rspJsonObj.getInt("Result"));
				rsp.setErrorCode(rspJsonObj.getInt("ErrCode"));
				rsp.setReason(rspJsonObj.getString("Reason"));
				rsp.maxAttendees = rspJsonObj.optInt("maxAttendees");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onRestCallResponse() {
		DTConferenceCallCreateResponse rsp = (DTConferenceCallCreateResponse)mRestCallResponse;
		TpClient.getInstance().onCreateConferenceCall(rsp);
	}
}
