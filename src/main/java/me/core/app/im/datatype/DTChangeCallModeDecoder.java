package me.core.app.im.datatype;

import me.core.app.im.restcall.RestCallDecoder;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the reply to a change-call-mode request (tag 704).
 */
public class DTChangeCallModeDecoder extends RestCallDecoder {

	public DTChangeCallModeDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTRestCallBase();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		try {
			if (mRestCallResponse.getErrCode() != 0) {
				mRestCallResponse.setResult(jsonObj.getInt("Result"));
				mRestCallResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				mRestCallResponse.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onChangeCallModeResponse(mRestCallResponse);
	}
}
