/*
 * Decodes the anti-fraud upload reply and passes the cast response to TpClient's
 * onUploadAntiFraudData.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTAntiFraudResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAntiFraudDecoder extends RestCallDecoder {

	public UploadAntiFraudDecoder(String tag, int requestCommandTag) {
		super(tag, requestCommandTag);

		mRestCallResponse = new DTAntiFraudResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		try {
			DTAntiFraudResponse convertResponse = (DTAntiFraudResponse) mRestCallResponse;

			// Both branches read Result with getInt, and the error branch also copies ErrCode and
			// Reason. A missing key throws, is printed, and leaves the later fields unset.
			if (convertResponse.getErrCode() == 0) {

				convertResponse.setResult(jsonObj.getInt("Result"));

			} else {
				convertResponse.setResult(jsonObj.getInt("Result"));
				convertResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				convertResponse.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {

		DTAntiFraudResponse convertResponse = (DTAntiFraudResponse) mRestCallResponse;
		TpClient.getInstance().onUploadAntiFraudData(convertResponse);

	}

}
