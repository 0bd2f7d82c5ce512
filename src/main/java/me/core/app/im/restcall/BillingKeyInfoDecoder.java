/*
 * Decodes the reply to tag 504. decodeResponseData reads no JSON fields and only logs a nonzero
 * error code, so TpClient receives the BillingKeyInfoResponse built in the constructor with
 * whatever the base class set on it.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class BillingKeyInfoDecoder extends BaseRestCall {

	public BillingKeyInfoDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		// The response must be a BillingKeyInfoResponse, because onRestCallResponse casts
		// mRestCallResponse to that type.
		mRestCallResponse = new BillingKeyInfoResponse();
	}

	@Override
	public void decodeResponseData(JSONObject responseJsonObj) {
		try {
			if (mRestCallResponse.getErrCode() != 0) {
				String className = "BTPurchaseDecoder";
				int errorCode = mRestCallResponse.getErrCode();
				TZLog.i(className, "BillingKeyInfoDecoder, errorCode:" + errorCode);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onBillingKeyInfoResponse((BillingKeyInfoResponse)mRestCallResponse);
	}
}
