/*
 * Decodes the ad reward reply into the DTAdRewardResponse made by the constructor, then passes
 * that same object to TpClient.onRewardAd. Only a Result of exactly 1 counts as success. Any other
 * value is only logged, including a missing Result, which optInt reads as 0.
 */
package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad reward response decoder.
 *
 */
public class AdRewardDecoder extends BaseRestCall{
    public static String logTag = "PromoteSkyVpnGetCreditDecoder";
    public AdRewardDecoder(String restCallUrl, int refId) {
        super(restCallUrl, refId);
        this.mRestCallResponse = new DTAdRewardResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        try {
            TZLog.i(logTag, "jsonObj=" + jsonObj.toString());

            int resultcode = jsonObj.optInt("Result");
            if (resultcode == 1) {

                mRestCallResponse.setErrorCode(0);
                ((DTAdRewardResponse)mRestCallResponse).maxLimited = jsonObj.getInt("MaxLimited");
                TZLog.i(logTag, "PromoteSkyVpnGetCreditDecoder result==1");
            } else {
                TZLog.i(logTag, "PromoteSkyVpnGetCreditDecoder result==0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRewardAd((DTAdRewardResponse)mRestCallResponse);
    }
}
