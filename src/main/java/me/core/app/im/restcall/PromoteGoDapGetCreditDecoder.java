/*
 * Decodes an ad reward credit reply into a DTAdRewardResponse and passes it to TpClient's
 * onRewardAd. Unlike the other decoders, it reads Result from the reply itself and never consults
 * the error code already held.
 */
package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteGoDapGetCreditDecoder
  extends RestCallDecoder
{
  public static String LOG_TAG = "PromoteGoDapGetCreditDecoder";
  
  public PromoteGoDapGetCreditDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTAdRewardResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    try
    {
      TZLog.i(LOG_TAG, "jsonObj=" + object.toString());
      // optInt gives 0 for a missing Result, so only an explicit 1 clears the error code and reads
      // MaxLimited. Any other value leaves the response untouched.
      int result = object.optInt("Result");
      if (result == 1)
      {
        this.mRestCallResponse.setErrorCode(0);
        ((DTAdRewardResponse)this.mRestCallResponse).maxLimited = object.getInt("MaxLimited");
        TZLog.i(LOG_TAG, "PromoteGoDapGetCreditDecoder result==1");
        return;
      }
      TZLog.i(LOG_TAG, "PromoteGoDapGetCreditDecoder result==0");
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onRestCallResponse()
  {
    TpClient.getInstance().onRewardAd((DTAdRewardResponse)this.mRestCallResponse);
  }
}
