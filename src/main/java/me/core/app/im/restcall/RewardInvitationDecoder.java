/*
 * Decodes the reply to tag 951 into a DTGetRewardInvitationResponse and hands it to
 * TpClient.onRewardInvitationCode. The error code already on the response decides which JSON
 * fields are read.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetRewardInvitationResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardInvitationDecoder extends BaseRestCall {

	public String tag = RewardInvitationDecoder.class.getSimpleName();
	
	public RewardInvitationDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGetRewardInvitationResponse();
	}

	@Override
	public void decodeResponseData(JSONObject responseJsonObj) {
		
		try {
			TZLog.i(tag, "jsonObj=" + responseJsonObj.toString());
			// On success, Result is read with getInt, which throws if it is missing; the exception
			// is caught and printed, and the three invitation fields stay unset. Those three
			// fields use opt, so absent values become an empty string or 0.
			if (mRestCallResponse.getErrCode() == 0) {
				mRestCallResponse.setResult(responseJsonObj.getInt("Result"));
				((DTGetRewardInvitationResponse) mRestCallResponse).InvitationCode = responseJsonObj.optString("InvitationCode");
				((DTGetRewardInvitationResponse) mRestCallResponse).Type = responseJsonObj.optInt("Type");
				((DTGetRewardInvitationResponse) mRestCallResponse).UserId = responseJsonObj.optString("UserId");
			} else {
				// The error branch reads every field with opt, so a missing field gives 0 or an
				// empty string instead of an exception.
				mRestCallResponse.setResult(responseJsonObj.optInt("Result"));
				mRestCallResponse.setErrorCode(responseJsonObj.optInt("ErrCode"));
				mRestCallResponse.setReason(responseJsonObj.optString("Reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onRewardInvitationCode((DTGetRewardInvitationResponse) mRestCallResponse);
	}
}
