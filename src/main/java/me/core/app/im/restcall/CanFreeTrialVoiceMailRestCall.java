/*
 * Decodes the reply to a free voicemail trial check. The constructor installs the response object,
 * and decodeResponseData fills it from the JSON according to the error code already stored on it.
 * onRestCallResponse then passes that same object to the TpClient singleton.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.CanFreeTrialVoiceMailResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CanFreeTrialVoiceMailRestCall extends RestCallDecoder {

	public CanFreeTrialVoiceMailRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new CanFreeTrialVoiceMailResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		CanFreeTrialVoiceMailResponse response = (CanFreeTrialVoiceMailResponse)mRestCallResponse;
		try {
			if (response.getErrCode() == 0) {
				response.fromJson(jsonObj);
				TZLog.i("DTCanFreeTrialVoiceMailDecoder", "Voicemail...jsonObj  " + jsonObj.toString());
			} else {
				// On error the reply must carry Result, ErrCode and Reason. A missing key throws
				// JSONException, which is printed, and the setters that ran before it keep their
				// values.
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
		TpClient.getInstance().onCanFreeTrialVoiceMailResponse(
				(CanFreeTrialVoiceMailResponse) mRestCallResponse);
	}
}
