/*
 * Decodes the change-password reply into a DTModifyPasswordResponse and passes it to
 * TpClient.onModifyPassword.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTModifyPasswordResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDecoder extends RestCallDecoder {

	public ModifyPasswordDecoder(String logTag, int baseTag) {
		super(logTag, baseTag);
		mRestCallResponse = new DTModifyPasswordResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		DTModifyPasswordResponse rsp = (DTModifyPasswordResponse)mRestCallResponse;
		try {
			// The branch follows the stored error code. Result is always read, and ErrCode and
			// Reason only on failure. A missing key is caught and keeps any earlier fields.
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
		DTModifyPasswordResponse rsp = (DTModifyPasswordResponse)mRestCallResponse;
		TpClient.getInstance().onModifyPassword(rsp);
	}
}
