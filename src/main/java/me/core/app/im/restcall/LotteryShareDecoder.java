/*
 * Decodes a lottery share reply. On success the response fills itself from the JSON; otherwise the
 * error fields are copied. The result then goes to TpClient's win-share callback.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryShareResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryShareDecoder extends RestCallDecoder {

    public LotteryShareDecoder(String tag, int requestCommandTag) {
        super(tag, requestCommandTag);
        mRestCallResponse = new DTLotteryShareResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        try {
            DTLotteryShareResponse convertResponse = (DTLotteryShareResponse) mRestCallResponse;

            if (convertResponse.getErrCode() == 0) {
                // Result is read first with getInt, so a reply without it throws and initWithJson
                // never runs.
                convertResponse.setResult(jsonObj.getInt("Result"));
                convertResponse.initWithJson(jsonObj);
            } else {
                convertResponse.setResult(jsonObj.getInt("Result"));
                convertResponse.setErrorCode(jsonObj.getInt("ErrCode"));
                convertResponse.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        // Unlike the sibling decoders, this passes the response uncast, as the base type.
        TpClient.getInstance().onLotteryWinShareResponse(mRestCallResponse);
    }

}
