package me.core.app.im.restcall;

import com.google.gson.Gson;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the JSON reply of one rest call: decodeResposneResult fills Result, ErrCode and Reason,
 * then decodeResponseData lets the subclass read its own fields (on success and on failure), and
 * onRestCallResponse hands the response on.
 */
public abstract class BaseRestCall {
	protected final String mResponseData;
	protected final int mCommandCookie;
	protected DTRestCallBase mRestCallResponse = new DTRestCallBase();

	public BaseRestCall(String responseData, int commandCookie) {
		mResponseData = responseData;
		mCommandCookie = commandCookie;
	}

	public void decode() {
		try {
			JSONObject json = new JSONObject(mResponseData);
			decodeResposneResult(json);
			decodeResponseData(json);
		} catch (JSONException e) {
			TZLog.e("BaseRestCall", "decode failed: " + e + " data=" + mResponseData);
			mRestCallResponse.setErrorCode(-1);
			mRestCallResponse.setReason(e.getMessage());
		}
		// Set last, as some decoders replace the response while decoding.
		mRestCallResponse.setCommandCookie(mCommandCookie);
	}

	/**
	 * Result 1 is success with error code 0; otherwise ErrCode (-1 when absent) and Reason.
	 */
	public boolean decodeResposneResult(JSONObject json) {
		int result = json.optInt("Result");
		mRestCallResponse.setResult(result);
		if (result == 1) {
			mRestCallResponse.setErrorCode(0);
			return true;
		}
		mRestCallResponse.setErrorCode(json.optInt("ErrCode", -1));
		mRestCallResponse.setReason(json.optString("Reason"));
		return false;
	}

	/**
	 * Replaces the response with one Gson reads from the reply, keeping the common result.
	 */
	protected <T extends DTRestCallBase> T parseResponse(JSONObject json, Class<T> type) {
		T response = new Gson().fromJson(json.toString(), type);
		response.setResult(mRestCallResponse.getResult());
		response.setErrorCode(mRestCallResponse.getErrCode());
		response.setReason(mRestCallResponse.getReason());
		mRestCallResponse = response;
		return response;
	}

	public abstract void decodeResponseData(JSONObject json);

	public abstract void onRestCallResponse();
}
