/*
 * Decodes a reply listing blocked ad types and a risk-region flag, and forwards the filled
 * response to the TpClient singleton. decodeResponseData branches on the error code already stored
 * in the response object. Only the success path reads BlackADTypes and AW_isInRiskRegion, both
 * through opt readers. The failure path copies Result, ErrCode and Reason.
 */
package me.core.app.im.restcall;

import java.util.Arrays;

import me.core.app.im.datatype.DTCheckBLADTypesResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBLADTypesRestCall extends RestCallDecoder{

	public CheckBLADTypesRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTCheckBLADTypesResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTCheckBLADTypesResponse response = (DTCheckBLADTypesResponse)mRestCallResponse;
		try {
			if (response.getErrCode() == 0) {
				JSONArray blackADtypesJson= jsonObj.optJSONArray("BlackADTypes");
				// A missing or empty BlackADTypes array leaves blackAdTypes as it was, with no
				// array allocated.
				if (blackADtypesJson != null && blackADtypesJson.length() > 0) {
					response.blackAdTypes = new int[blackADtypesJson.length()];
					for (int i = 0; i < blackADtypesJson.length(); i++) {
						// optInt gives 0 for an entry that is not numeric, so [3,"x",5] becomes
						// {3,0,5}.
						response.blackAdTypes[i] = blackADtypesJson.optInt(i);
					}
					
					TZLog.i("CheckBLADTypesDecoder", "black ad types: "+Arrays.toString(response.blackAdTypes));
					
				}
				// optInt returns 0 when the key is absent, so a reply without it stores 0 instead
				// of throwing.
				response.AW_isInRiskRegion = jsonObj.optInt("AW_isInRiskRegion");
			} else {
				response.setResult(jsonObj.getInt("Result"));
				response.setErrorCode(jsonObj.getInt("ErrCode"));
				response.setReason(jsonObj.getString("Reason"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCheckBLADTypesResponse(
				(DTCheckBLADTypesResponse) mRestCallResponse);
	}
}
