/*
 * Decodes a ticket purchase reply into a DTLotteryPurchaseTicketsResponse and passes it to
 * TpClient's purchase handler. On a zero error code, Result is read and the whole reply is handed
 * to initWithJson. Otherwise Result, ErrCode and Reason are copied in.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryPurchaseTicketsResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryPurchaseTicketsDecoder
  extends RestCallDecoder
{
  public LotteryPurchaseTicketsDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTLotteryPurchaseTicketsResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    DTLotteryPurchaseTicketsResponse response = (DTLotteryPurchaseTicketsResponse)this.mRestCallResponse;
    TZLog.i("LotteryPurchaseTicketsDecoder", "DTLotteryPurchaseTicketsResponse=" + object);
    try
    {
      if (this.mRestCallResponse.getErrCode() == 0)
      {
        // Result is read first, so a reply lacking it throws before initWithJson runs, and the
        // exception is only printed.
        response.setResult(object.getInt("Result"));
        response.initWithJson(object);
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
    TpClient.getInstance().onPurchaseTicketsResponse(this.mRestCallResponse);
  }
}
