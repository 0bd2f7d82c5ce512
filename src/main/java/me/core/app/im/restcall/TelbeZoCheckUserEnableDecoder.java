/*
 * Decodes whether the user is enabled for TelbeZo and forwards the response to
 * TpClient.onTelbeZoCheckUserEnableResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTTelbeZoCheckUserEnableResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONObject;

public class TelbeZoCheckUserEnableDecoder extends RestCallDecoder {

	public TelbeZoCheckUserEnableDecoder(String tag, int commandTag)
	{
		super(tag, commandTag);
		mRestCallResponse = new DTTelbeZoCheckUserEnableResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj)
	{
		try
		{
			if(mRestCallResponse.getErrCode() == 0)
			{
				// optInt gives 0 for a missing key, so only an enable value of 1 sets true; 0, 2
				// or an absent key all give false.
				int enable = jsonObj.optInt("enable");
				((DTTelbeZoCheckUserEnableResponse)mRestCallResponse).enable = (enable == 1);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onRestCallResponse()
	{
		TpClient.getInstance().onTelbeZoCheckUserEnableResponse((DTTelbeZoCheckUserEnableResponse)mRestCallResponse);
		return;
	}
}
