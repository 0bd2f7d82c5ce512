package me.core.app.im.datatype;

import me.core.app.im.restcall.RestCallDecoder;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * Decodes the reply to a daily check-in (tag 1001).
 */
public class DTCheckinDecoder extends RestCallDecoder {

	public DTCheckinDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGetDoDailyCheckinResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTGetDoDailyCheckinResponse response = (DTGetDoDailyCheckinResponse) mRestCallResponse;
		try {
			if (response.getErrCode() == 0) {
				response.fromJson(jsonObj);
			} else {
				response.setResult(jsonObj.getInt("Result"));
				response.setErrorCode(jsonObj.getInt("ErrCode"));
				response.setReason(jsonObj.getString("Reason"));
			}
		} catch (Exception e) {
			TZLog.e("DTCheckinDecoder", "decodeResponseData " + e);
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCheckInResponse((DTGetDoDailyCheckinResponse) mRestCallResponse);
	}
}
