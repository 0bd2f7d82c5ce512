/*
 * Decodes the promotion country list reply into a DTTelbeZoGetPromotionCountryListResponse and
 * passes it to TpClient.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.datatype.DTTelbeZoGetPromotionCountryListResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionCountryListDecoder extends RestCallDecoder {

	public PromotionCountryListDecoder(String logTag, int baseTag) {
		super(logTag, baseTag);
		mRestCallResponse = new DTTelbeZoGetPromotionCountryListResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		try {
            if(mRestCallResponse.getErrCode() == 0) {
				// optJSONArray returns null when "countryList" is absent or not an array, and that
				// case skips parsing.
				JSONArray array = rspJsonObj.optJSONArray("countryList");
                if(null != array && array.length() > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
                        // Empty or missing entries are dropped. For example, ["US","","CA"]
                        // becomes [US, CA].
                        String country = array.optString(i, "");
                        if(!"".equals(country)){
							list.add(country);
						}
					}
					// When every entry is dropped, countryList keeps its earlier value instead of
					// becoming empty.
					if(list.size() > 0) {
						((DTTelbeZoGetPromotionCountryListResponse)mRestCallResponse).countryList = list;
					}
				}
            }
		} catch (Exception e) {
			// parsing errors leave the response unchanged
		} 
	}

	@Override
	public void onRestCallResponse() {
		DTTelbeZoGetPromotionCountryListResponse rsp = (DTTelbeZoGetPromotionCountryListResponse)mRestCallResponse;
		TpClient.getInstance().oninteTopupGetPromotionCountryListResponse(rsp);
	}
}
