/*
 * Decodes a port-out credits payment reply and passes the response to TpClient. On success it
 * stores Result and the phone number; on failure it stores Result, ErrCode and Reason.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTPayPortoutCreditsResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPortoutCreditsDecoder
  extends RestCallDecoder
{
  public PayPortoutCreditsDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTPayPortoutCreditsResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    DTPayPortoutCreditsResponse response = (DTPayPortoutCreditsResponse)this.mRestCallResponse;
    try
    {
      // Branches on the error code already in the response. phoneNumber is required on success,
      // and a missing key is printed and leaves the later fields unset.
      if (response.getErrCode() == 0)
      {
        response.setResult(object.getInt("Result"));
        response.phoneNumber = object.getString("phoneNumber");
        return;
      }
      response.setResult(object.getInt("Result"));
      response.setErrorCode(object.getInt("ErrCode"));
      response.setReason(object.getString("Reason"));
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
    TpClient.getInstance().onPayPortoutCreditsResponse(this.mRestCallResponse);
  }
}
