/*
 * Decodes the report-valid reply and passes the response to TpClient's onReportValid.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTReportValidResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONObject;

public class ReportValidDecoder extends RestCallDecoder {

	public ReportValidDecoder(String tag, int requestCommandTag) {
		super(tag, requestCommandTag);

		mRestCallResponse = new DTReportValidResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		try {
			// Branches on the error code already on the response; the success branch copies only
			// Result.
			if (mRestCallResponse.getErrCode() == 0) {
				// optInt and optString never throw for missing keys: an absent Result or ErrCode
				// reads as 0, and an absent Reason as an empty string.
				mRestCallResponse.setResult(jsonObj.optInt("Result"));
			} else {
				mRestCallResponse.setResult(jsonObj.optInt("Result"));
				mRestCallResponse.setErrorCode(jsonObj.optInt("ErrCode"));
				mRestCallResponse.setReason(jsonObj.optString("Reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onReportValid(
				(DTReportValidResponse) mRestCallResponse);
	}

}
