/*
 * Decodes the HD image update reply into a DTUpdateUserHdImageResponse and passes it to
 * TpClient.onUpdateUserHdImageResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUpdateUserHdImageResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserHdImageDecoder extends RestCallDecoder{

	public UpdateUserHdImageDecoder(String logTag, int baseTag) {
		super(logTag, baseTag);
		mRestCallResponse = new DTUpdateUserHdImageResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		TZLog.d("UpdateUserHdImageDecoder", "UpdateUserHdImageDecoder, decodeResponseData:" + rspJsonObj.toString());
		DTUpdateUserHdImageResponse rsp = (DTUpdateUserHdImageResponse)mRestCallResponse;
		try{
			// On success only UserId, read as a long, and HdVer are stored, and Result is not
			// read. On failure, Result, ErrCode and Reason are read. A JSONException from a
			// missing key is caught, and any fields set before it stay.
			if(mRestCallResponse.getErrCode() == 0) {
				rsp.userId = rspJsonObj.getLong("UserId");
				rsp.hdVer = rspJsonObj.getInt("HdVer");
			} else {
				rsp.setResult(rspJsonObj.getInt("Result"));
				rsp.setErrorCode(rspJsonObj.getInt("ErrCode"));
				rsp.setReason(rspJsonObj.getString("Reason"));
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		DTUpdateUserHdImageResponse rsp = (DTUpdateUserHdImageResponse)mRestCallResponse;
		TpClient.getInstance().onUpdateUserHdImageResponse(rsp);		
	}
}
