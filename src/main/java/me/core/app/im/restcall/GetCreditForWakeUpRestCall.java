/*
 * Decodes the reply to a wake-up credit request and forwards the response to TpClient. On error
 * code 0 it copies OpTag and ServerTime onto the response. On any other code it only logs that
 * code and sets no fields.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetCreditForWakeUpResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class GetCreditForWakeUpRestCall extends RestCallDecoder{

	public GetCreditForWakeUpRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTGetCreditForWakeUpResponse();
	}

	@Override
	public void decodeResponseData(JSONObject response) {
		try {
			TZLog.d("GetCreditForWakeUpDecoder", "DTGetCreditResponse JSONObject: "+response);
			if(mRestCallResponse.getErrCode() == 0) {
				// optInt and optLong return 0 for a missing or non-numeric key, so a reply without
				// OpTag gives opTag 0 rather than an exception.
				int opTag = response.optInt("OpTag");
				long serverTime = response.optLong("ServerTime");
				((DTGetCreditForWakeUpResponse) mRestCallResponse).opTag = opTag;
				((DTGetCreditForWakeUpResponse) mRestCallResponse).serverTime = serverTime;
			}else{
				TZLog.i("GetCreditForWakeUpDecoder", "GetCreditForWakeUpDecoder, errorCode:"+mRestCallResponse.getErrCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			TZLog.i("GetCreditForWakeUpDecoder", "parse json exception");
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetCreditForWakeUpResponse(
				(DTGetCreditForWakeUpResponse) mRestCallResponse);
	}

}
