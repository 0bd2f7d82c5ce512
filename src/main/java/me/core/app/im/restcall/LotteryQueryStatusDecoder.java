/*
 * Decodes the lottery status reply into a DTLotteryQueryStatusResponse and passes it to TpClient.
 * Result is required on both paths. A zero error code hands the rest to initWithJson; otherwise
 * ErrCode and Reason are required too.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryQueryStatusDecoder extends RestCallDecoder {

    public LotteryQueryStatusDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTLotteryQueryStatusResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTLotteryQueryStatusResponse response = (DTLotteryQueryStatusResponse)mRestCallResponse;

        try {
            if (mRestCallResponse.getErrCode() == 0) {
                response.setResult(jsonObj.getInt("Result"));
                // Runs only after Result is read, so a reply missing Result never reaches
                // initWithJson.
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
        TpClient.getInstance().onQueryLotteryStatusResponse(mRestCallResponse);
    }
}
