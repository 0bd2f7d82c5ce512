/*
 * Decodes the client info response and hands it to TpClient. decodeResponseData fills the
 * DTClientInfoResponse created in the constructor. onRestCallResponse then passes that same object
 * to TpClient.onClientInfo, so decoding has to run first.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTClientInfoResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class ClientInfoDecoder extends RestCallDecoder {

	public ClientInfoDecoder(String tag, int commandTag) {
		super(tag, commandTag);
		mRestCallResponse = new DTClientInfoResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.i("DTClientInfoDecoder", "DTClientInfoDecoder decodeResponseData:" + jsonObj.toString());

		// The cast holds because the constructor stores a DTClientInfoResponse; anything that
		// replaced mRestCallResponse with another type would make it throw.
		DTClientInfoResponse RestCallBase = (DTClientInfoResponse) mRestCallResponse;
		try {
			// When no error code is already stored, fromJson reads the whole object; otherwise
			// only Result, ErrCode and Reason are copied, and each key must be present.
			if(RestCallBase.getErrCode() == 0) {
				RestCallBase.fromJson(jsonObj);
				mRestCallResponse = RestCallBase;
			} else {
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
				RestCallBase.setReason(jsonObj.getString("Reason"));
				mRestCallResponse = RestCallBase;
			}
		} catch (Exception e) {
			String stack = ExceptionUtils.getStackTrace(e);
			TZLog.e("DTClientInfoDecoder", stack);
			Preconditions.checkState(" decodeResponseData should not be here " + stack, false);
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onClientInfo((DTClientInfoResponse)mRestCallResponse);
	}

}
