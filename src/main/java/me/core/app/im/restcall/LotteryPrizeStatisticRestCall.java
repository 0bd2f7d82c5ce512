/*
 * Decodes a lottery prize statistics reply and forwards the response object, uncast, to TpClient.
 * On success it sets Result and lets the response parse the rest itself through initWithJson. On
 * failure it copies Result, ErrCode and Reason.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryPrizeStatisticRestCall extends RestCallDecoder {
	public LotteryPrizeStatisticRestCall(String apiName, int bizType) {
        super(apiName, bizType);
        mRestCallResponse = new DTLotteryQueryPrizeStatisticResponse();
    }

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		DTLotteryQueryPrizeStatisticResponse response = (DTLotteryQueryPrizeStatisticResponse) mRestCallResponse;
		try {
            if (response.getErrCode() == 0) {
                // Result is read before initWithJson. If it is missing, the JSONException skips
                // initWithJson entirely and the response stays unfilled.
                response.setResult(jsonObj.getInt("Result"));
                response.initWithJson(jsonObj);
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
		TpClient.getInstance().onQueryLotteryPrizeStatisticResponse(
                mRestCallResponse);
	}

}
