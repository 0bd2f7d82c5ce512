/*
 * Decodes the free-chance reply into its response object, logging the raw JSON, then passes the
 * object to TpClient.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetFreeChanceResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class FreeChanceDecoder extends RestCallDecoder {

	public FreeChanceDecoder(String tag, int requestCommandTag) {
		super(tag, requestCommandTag);

		mRestCallResponse = new DTGetFreeChanceResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.i("FreeChanceDecoder", "getFreeChance FreeChanceDecoder jsonObj = " + jsonObj.toString());

		// optInt gives 0 when the key is missing, so a successful reply without freeChance reads
		// as no chances.
		if (mRestCallResponse.getErrCode() == 0) {

			((DTGetFreeChanceResponse) mRestCallResponse).freeChance=jsonObj.optInt("freeChance", 0);
			
			// The has() guards stop absent keys from overwriting these fields with defaults.
			if(jsonObj.has("lastExpireFreeNumber"))
				((DTGetFreeChanceResponse) mRestCallResponse).lastExpireFreeNumber=jsonObj.optString("lastExpireFreeNumber");
			
			// Only the value 1 means true; 0, 2 or a non-numeric value all give false.
			if(jsonObj.has("isInPool"))
				((DTGetFreeChanceResponse) mRestCallResponse).isInPool=(jsonObj.optInt("isInPool", 0)==1);				
		}else
			((DTGetFreeChanceResponse) mRestCallResponse).freeChance=0;

	}

	@Override
	public void onRestCallResponse() {
		DTGetFreeChanceResponse response = (DTGetFreeChanceResponse) mRestCallResponse;
		TpClient.getInstance().onGetFreeChanceResponse(response);
	}

}
