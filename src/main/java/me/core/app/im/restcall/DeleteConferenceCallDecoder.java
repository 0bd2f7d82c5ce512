/*
 * Decodes the delete-conference reply into a DTConferenceCallDeleteResponse and passes it to
 * TpClient.onDeleteConferenceCall.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallDeleteResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConferenceCallDecoder extends RestCallDecoder {

	public DeleteConferenceCallDecoder(String logTag,int baseTag) {
		super(logTag,baseTag);
		mRestCallResponse = new DTConferenceCallDeleteResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		DTConferenceCallDeleteResponse rsp = (DTConferenceCallDeleteResponse)mRestCallResponse;
		try {
			// The path is chosen by the error code already on the response. Result is always read,
			// and ErrCode and Reason only on failure. A JSONException from a missing key is
			// caught, so fields set before it stay.
			if(mRestCallResponse.getErrCode() == 0) {
				rsp.setResult(rspJsonObj.getInt("Result"));
			} else {
				rsp.setResult(rspJsonObj.getInt("Result"));
				rsp.setErrorCode(rspJsonObj.getInt("ErrCode"));
				rsp.setReason(rspJsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onRestCallResponse() {
		DTConferenceCallDeleteResponse rsp = (DTConferenceCallDeleteResponse)mRestCallResponse;
		TpClient.getInstance().onDeleteConferenceCall(rsp);
	}
}
