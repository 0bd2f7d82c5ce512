/*
 * Decodes the TelbeZo check country response into a list of TelbeZoPromotion objects.
 * onRestCallResponse passes the response to TpClient.onTelbeZoCheckCountryResponse.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.datatype.DTTelbeZoCheckCountryResponse;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelbeZoCheckCountryDecoder extends RestCallDecoder
{
	public TelbeZoCheckCountryDecoder(String tag, int commandTag)
	{
		super(tag, commandTag);
		mRestCallResponse = new DTTelbeZoCheckCountryResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj)
	{
		try
		{
			if(mRestCallResponse.getErrCode() == 0)
			{
				// optJSONArray returns null when promotions is missing or not an array, and in
				// that case the list stays unset.
				JSONArray promotions = jsonObj.optJSONArray("promotions");
				if(promotions != null && promotions.length() > 0) {
					ArrayList<TelbeZoPromotion> promotionList = new ArrayList<>();

					for(int i=0; i < promotions.length(); i++) {
						JSONObject itemJson = promotions.getJSONObject(i);

						if(itemJson != null) {
							// Entries that fromJSONObject turns into null are dropped. A
							// non-object entry makes getJSONObject throw, the empty catch swallows
							// it, and no list is assigned.
							TelbeZoPromotion promotion = TelbeZoPromotion.fromJSONObject(itemJson);
							if(promotion != null) {
								promotionList.add(promotion);
							}
						}
					}

					// The list is assigned only when at least one promotion parsed, so an array of
					// all-invalid entries leaves the field as it was.
					if(promotionList.size() > 0) {
						((DTTelbeZoCheckCountryResponse)mRestCallResponse).promotionList = promotionList;
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onRestCallResponse()
	{
		TpClient.getInstance().onTelbeZoCheckCountryResponse((DTTelbeZoCheckCountryResponse)mRestCallResponse);
		return;
	}
}
