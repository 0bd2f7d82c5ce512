/*
 * Decodes the lottery current-statistic reply into the DTLotteryQueryCurrentStatisticResponse from
 * the constructor, which onRestCallResponse forwards to
 * TpClient.onQueryLotteryCurrentStatisticResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * lottery/queryCurrentStatistic
 *
 */
public class LotteryQueryCurrentStatisticDecoder extends BaseRestCall{

    public LotteryQueryCurrentStatisticDecoder(String restCallUrl, int refId) {
        super(restCallUrl, refId);
        this.mRestCallResponse = new DTLotteryQueryCurrentStatisticResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTLotteryQueryCurrentStatisticResponse response = (DTLotteryQueryCurrentStatisticResponse) this.mRestCallResponse;
        try {
            // When the response already holds error code 0, Result is read and the whole object is
            // handed to initWithJson. Otherwise Result, ErrCode and Reason are copied.
            if (response.getErrCode() == 0) {
                response.setResult(jsonObj.getInt("Result"));
                response.initWithJson(jsonObj);
            } else {
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(jsonObj.getInt("ErrCode"));
                response.setReason(jsonObj.getString("Reason"));
            }

        } catch (JSONException e) {
            // A missing key ends decoding with only a printed stack trace. Fields set before it
            // stay set.
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onQueryLotteryCurrentStatisticResponse(mRestCallResponse);
    }
}
