/*
 * Decodes the reply to a group HD image update, logging the raw JSON, then passes the response to
 * TpClient.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupHdImageDecoder extends RestCallDecoder {

	public UpdateGroupHdImageDecoder(String tag, int requestCommandTag) {
		super(tag, requestCommandTag);

		mRestCallResponse = new DTUpdateGroupHdImageResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.d("UpdateGroupHdImageDecoder", "UpdateGroupHdImageDecoder, decodeResponseData:"+jsonObj.toString());
		try {
			DTUpdateGroupHdImageResponse updateResponse = (DTUpdateGroupHdImageResponse) mRestCallResponse;

			if (updateResponse.getErrCode() == 0) {

				// On success only the group id and HD version are read, not Result. A missing
				// GroupId throws before hdVer is set.
				updateResponse.groupId = jsonObj.getLong("GroupId");
				updateResponse.hdVer = jsonObj.getInt("HdVer");
				
			} else {
				// The error branch copies Result, ErrCode and Reason in that order. An exception
				// stops at the first missing key and is printed.
				updateResponse.setResult(jsonObj.getInt("Result"));
				updateResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				updateResponse.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onUpdateGroupHdImageResponse((DTUpdateGroupHdImageResponse) mRestCallResponse);

	}

}
