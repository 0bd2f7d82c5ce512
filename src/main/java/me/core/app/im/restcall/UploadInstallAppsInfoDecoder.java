/*
 * Decodes the tag 901 reply into a DTUploadInstallAppsInfoResponse and hands it to TpClient.
 * Result is read in both cases, and the error fields are read only when the response already
 * carries a nonzero error code.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUploadInstallAppsInfoResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInstallAppsInfoDecoder extends BaseRestCall {

	public UploadInstallAppsInfoDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTUploadInstallAppsInfoResponse();
	}

	@Override
	public void decodeResponseData(JSONObject responseJsonObj) {
		
		try {
			// Both branches use getInt and getString, so a missing Result, ErrCode or Reason
			// throws JSONException. The exception is caught and printed, and any field set before
			// the failure keeps its value.
			if (mRestCallResponse.getErrCode() == 0) {
				mRestCallResponse.setResult(responseJsonObj.getInt("Result"));
			} else {
				mRestCallResponse.setResult(responseJsonObj.getInt("Result"));
				mRestCallResponse.setErrorCode(responseJsonObj.getInt("ErrCode"));
				mRestCallResponse.setReason(responseJsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onUploadDevicesInstalledAppsResponse((DTUploadInstallAppsInfoResponse)mRestCallResponse);
	}
}
