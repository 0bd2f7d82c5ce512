/*
 * Parses the lottery list response into a DTLotteryGetLotteryListResponse created in the
 * constructor, and passes that same object to TpClient when the call completes.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLotteryListHandler extends BaseRestCall{
    public GetLotteryListHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);
        mRestCallResponse = new DTLotteryGetLotteryListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jobj) {
        DTLotteryGetLotteryListResponse response = (DTLotteryGetLotteryListResponse) mRestCallResponse;
        try {
            // On a zero error code, Result is read and then the whole JSON object is handed to
            // initJson. Otherwise only Result, ErrCode and Reason are read; a missing key among
            // them throws, is caught, and leaves the later fields unset.
            if (response.getErrCode() == 0) {
                response.setResult(jobj.getInt("Result"));
                response.initJson(jobj);
            } else {
                response.setResult(jobj.getInt("Result"));
                response.setErrorCode(jobj.getInt("ErrCode"));
                response.setReason(jobj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetLotteryListResponse(mRestCallResponse);
    }
}
