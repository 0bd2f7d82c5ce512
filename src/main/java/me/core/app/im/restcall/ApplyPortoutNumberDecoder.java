/*
 * Decodes the server's reply to a port-out number request into a DTApplyPortoutNumberResponse and
 * passes it to TpClient. The constructor installs the response object. decodeResponseData then
 * fills it from the JSON, guided by the Result and ErrCode already held on it, and
 * onRestCallResponse forwards that same object.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ApplyPortoutNumberDecoder extends RestCallDecoder {

	public ApplyPortoutNumberDecoder(String WebURL, int CommandTag) {
		super(WebURL, CommandTag);
		// The response is created here so decodeResponseData can cast mRestCallResponse to
		// DTApplyPortoutNumberResponse on every call.
		mRestCallResponse = new DTApplyPortoutNumberResponse();
	}
	
	@Override
	public void decodeResponseData(JSONObject jsonObject) {
		try {
			TZLog.d("ApplyPortoutNumberDecoder", "decodeResponseData, jsonObj:" + jsonObject.toString());
			
			// phoneNumber is checked against Result, not the error code, and is stored only when
			// StringUtils.isEmpty returns false for it.
			if (mRestCallResponse.getResult() == 1) {
				String phoneNumber = jsonObject.optString("phoneNumber");
				if (!StringUtils.isEmpty(phoneNumber)) {
					((DTApplyPortoutNumberResponse)mRestCallResponse).phoneNumber = phoneNumber; 
				}
			}
			
			if (mRestCallResponse.getErrCode() == 0) {
				// portoutInfo is read as text and parsed into its own JSONObject. Text that is not
				// valid JSON throws into the catch below, and phoneNumber keeps whatever was
				// already set.
				String portoutInfo = jsonObject.optString("portoutInfo");
				if (!StringUtils.isEmpty(portoutInfo)) {
					JSONObject portoutObj = new JSONObject(portoutInfo);
					String subscriberName = portoutObj.optString("subscriberName");
					String zipCode = portoutObj.optString("zipCode");
					String accountNumber = portoutObj.optString("accountNumber");
					String pin = portoutObj.optString("pin");
					// Missing keys give "" for the four strings and 0 for portoutExpireTime, and
					// those defaults are stored as they are.
					long expireTime = portoutObj.optLong("portoutExpireTime");
					
					((DTApplyPortoutNumberResponse)mRestCallResponse).subscriberName = subscriberName;
					((DTApplyPortoutNumberResponse)mRestCallResponse).zipCode = zipCode;
					((DTApplyPortoutNumberResponse)mRestCallResponse).accountNumber = accountNumber;
					((DTApplyPortoutNumberResponse)mRestCallResponse).pin = pin;
					((DTApplyPortoutNumberResponse)mRestCallResponse).portoutExpireTime = expireTime;
				}
			}
		} catch (Exception e) {
			
		}		
	}

	@Override
	public void onRestCallResponse() {
		
		TpClient.getInstance().onApplyPortoutNumber((DTApplyPortoutNumberResponse)mRestCallResponse);
	}

}
