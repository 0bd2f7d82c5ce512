/*
 * Decodes the reply to a free SMS mode change and forwards the response to TpClient's change-mode
 * handler. Error code 0 fills the response from the full JSON. Error code 1402 reads only
 * waitingDays into changeToFreeModeLeftTime, and any other code leaves the fields untouched.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONObject;

public class FreeSMSInfoRestCall extends RestCallDecoder {

	public FreeSMSInfoRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTFreeSMSInfoResponse();
	}

	@Override
	public void decodeResponseData(JSONObject responseData) {
		DTFreeSMSInfoResponse getFreeSMSInfoResponse = (DTFreeSMSInfoResponse) mRestCallResponse;
		if (getFreeSMSInfoResponse.getErrCode() == 0) {
			try {
				getFreeSMSInfoResponse.fromJson(responseData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (mRestCallResponse.getErrCode() == 1402) {
			try {
				// getInt throws when waitingDays is absent. The exception is printed and the field
				// keeps its previous value.
				getFreeSMSInfoResponse.changeToFreeModeLeftTime = responseData.getInt("waitingDays");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onChangeFreeSMSMode((DTFreeSMSInfoResponse) mRestCallResponse);
	}

}
