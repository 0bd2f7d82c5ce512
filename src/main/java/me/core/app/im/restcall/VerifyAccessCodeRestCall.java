/*
 * Decodes an access code verification reply and hands the response to TpClient's verify handler.
 * On success it takes Result and the returned password. On failure it takes Result, ErrCode and
 * Reason.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTVerifyAccessCodeResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccessCodeRestCall extends RestCallDecoder {

	public VerifyAccessCodeRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTVerifyAccessCodeResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTVerifyAccessCodeResponse response = (DTVerifyAccessCodeResponse)mRestCallResponse;
		try {
			if (response.getErrCode() == 0) {
				response.setResult(jsonObj.getInt("Result"));
				// getString throws if password is absent. The exception is printed, Result stays
				// set, and password keeps its prior value.
				response.password = jsonObj.getString("password");
			} else {
				response.setResult(jsonObj.getInt("Result"));
				response.setErrorCode(jsonObj.getInt("ErrCode"));
				response.setReason(jsonObj.getString("Reason"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onVerifyAccessCode(
				(DTVerifyAccessCodeResponse) mRestCallResponse);
	}

}
