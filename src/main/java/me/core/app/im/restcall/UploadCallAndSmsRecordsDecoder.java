/*
 * Decodes the reply to uploading call and SMS records into a DTUploadCallAndSmsRecordsResponse and
 * forwards it to TpClient.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallAndSmsRecordsDecoder extends RestCallDecoder {
	public UploadCallAndSmsRecordsDecoder(String webURL, int commandTag) {
		super(webURL, commandTag);
		mRestCallResponse = new DTUploadCallAndSmsRecordsResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObject) {
		DTUploadCallAndSmsRecordsResponse uploadCallAndSmsRecordsResponse = (DTUploadCallAndSmsRecordsResponse)mRestCallResponse;
		try {
			// On ErrCode 0 only Result is re-read; otherwise ErrCode and Reason are also taken
			// from the JSON. getInt and getString throw on a missing key, the error is printed,
			// and any later fields keep their earlier values.
			if (uploadCallAndSmsRecordsResponse.getErrCode() == 0) {
				uploadCallAndSmsRecordsResponse.setResult(jsonObject.getInt("Result"));			
			} else {
				uploadCallAndSmsRecordsResponse.setResult(jsonObject.getInt("Result"));
				uploadCallAndSmsRecordsResponse.setErrorCode(jsonObject.getInt("ErrCode"));
				uploadCallAndSmsRecordsResponse.setReason(jsonObject.getString("Reason"));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onUploadCallAndSmsRecords((DTUploadCallAndSmsRecordsResponse)mRestCallResponse);
	}
}
