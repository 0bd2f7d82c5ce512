/*
 * Decodes the reply to an app wall report into the DTAppWallReportResponse made in the
 * constructor, then passes that same object to TpClient.onSendAppWallReport.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTAppWallReportResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWallReportDecoder extends RestCallDecoder{

	public AppWallReportDecoder(String logTag, int baseTag) {
		super(logTag, baseTag);
		mRestCallResponse = new DTAppWallReportResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		TZLog.i("AppWallReportDecoder", "decodeResponseData = " + rspJsonObj);
		try{
			// The branch follows the error code already stored on the response. Result is read on
			// both paths, but ErrCode and Reason only on failure. A missing key throws
			// JSONException, which is caught, and any field set before it stays set.
			if (mRestCallResponse.getErrCode() == 0){
				mRestCallResponse.setResult(rspJsonObj.getInt("Result"));				
			} else {
				mRestCallResponse.setResult(rspJsonObj.getInt("Result"));
				mRestCallResponse.setErrorCode(rspJsonObj.getInt("ErrCode"));
				mRestCallResponse.setReason(rspJsonObj.getString("Reason"));
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSendAppWallReport(mRestCallResponse);
	}

}
