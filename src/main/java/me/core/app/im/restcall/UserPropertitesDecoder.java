/*
 * Decodes a user properties reply into a DTUserPropertitesResponse and passes it to TpClient. On a
 * zero error code it stores Result and the content string; otherwise it copies Result, ErrCode and
 * Reason.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUserPropertitesResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertitesDecoder
  extends RestCallDecoder
{
  public UserPropertitesDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTUserPropertitesResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    try
    {
      TZLog.d("UserPropertitesDecoder", "LotteryOpt, jsonObj = " + object.toString());
      if (this.mRestCallResponse.getErrCode() == 0)
      {
        // Result is required here and throws JSONException if absent. content uses optString and
        // becomes empty when it is missing.
        this.mRestCallResponse.setResult(object.getInt("Result"));
        ((DTUserPropertitesResponse)this.mRestCallResponse).content = object.optString("content");
        return;
      }
      // The failure branch uses only opt readers, so missing keys give 0 or an empty string and
      // never throw.
      this.mRestCallResponse.setResult(object.optInt("Result"));
      this.mRestCallResponse.setErrorCode(object.optInt("ErrCode"));
      this.mRestCallResponse.setReason(object.optString("Reason"));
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
    TpClient.getInstance().onUserPropertitesResponse((DTUserPropertitesResponse)this.mRestCallResponse);
  }
}
