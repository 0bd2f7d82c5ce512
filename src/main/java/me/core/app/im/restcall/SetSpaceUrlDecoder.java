/*
 * Decodes the setSpaceUrl reply into the DTSetSpaceUrlResponse from the constructor, which
 * onRestCallResponse forwards to TpClient.onSetSpaceUrl.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTSetSpaceUrlResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set space URL result decoder.
 *
 */
public class SetSpaceUrlDecoder extends BaseRestCall {

	public SetSpaceUrlDecoder(String restCallUrl, int refId) {
		super(restCallUrl, refId);
		this.mRestCallResponse = new DTSetSpaceUrlResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTSetSpaceUrlResponse setSpaceUrlResponse = (DTSetSpaceUrlResponse)this.mRestCallResponse;
		try {

			// When the response already holds error code 0, only Result is read. Otherwise ErrCode
			// and Reason are copied too. A missing key throws JSONException, which is only
			// printed.
			if(this.mRestCallResponse.getErrCode() == 0){
				setSpaceUrlResponse.setResult(jsonObj.getInt("Result"));
			}
			else{
				setSpaceUrlResponse.setResult(jsonObj.getInt("Result"));
				setSpaceUrlResponse.setErrorCode(jsonObj.getInt("ErrCode"));
				setSpaceUrlResponse.setReason(jsonObj.getString("Reason"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSetSpaceUrl((DTSetSpaceUrlResponse)this.mRestCallResponse);
	}
}
