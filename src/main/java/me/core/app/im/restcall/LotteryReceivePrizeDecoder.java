/*
 * Decodes the lottery prize response. onRestCallResponse passes the decoded object to
 * TpClient.onReceiveLotteryPrizeResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryReceivePrizeResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryReceivePrizeDecoder extends RestCallDecoder
{

	public LotteryReceivePrizeDecoder(String tag, int comandTag)
	{
		super(tag,comandTag);
		mRestCallResponse = new DTLotteryReceivePrizeResponse();
	}
	
	@Override
	public void decodeResponseData(JSONObject jsonObj)
	{
		DTLotteryReceivePrizeResponse RestCallBase = (DTLotteryReceivePrizeResponse)mRestCallResponse;
		try
		{
			if(RestCallBase.getErrCode() == 0)
			{
				// Result is read before initWithJson, so a missing Result throws JSONException and
				// initWithJson never runs.
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.initWithJson(jsonObj);
			}
			else
			{
				// The error branch reads Result plus ErrCode and Reason; a missing key stops
				// parsing, and the keys after it are not read.
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
				RestCallBase.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return;
	}

	@Override
	public void onRestCallResponse()
	{
		TpClient.getInstance().onReceiveLotteryPrizeResponse(mRestCallResponse);
		return;
	}

}
