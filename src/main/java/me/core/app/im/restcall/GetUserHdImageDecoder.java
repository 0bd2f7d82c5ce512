/*
 * Decodes a user's HD image reply into a DTGetUserHdImageResponse and passes it to TpClient. The
 * constructor creates the response. decodeResponseData fills it, and onRestCallResponse hands on
 * that same object, so decoding must come first for its fields to be set.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetUserHdImageResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserHdImageDecoder
  extends RestCallDecoder
{
  public GetUserHdImageDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTGetUserHdImageResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    TZLog.d("GetUserHdImageDecoder", "GetUserHdImageDecoder, decodeResponseData:" + object.toString());
    DTGetUserHdImageResponse response = (DTGetUserHdImageResponse)this.mRestCallResponse;
    try
    {
      // Branches on the error code already held in the response. On success UserId, HdVer,
      // smallImage and bigImage are all required, and a missing key stops decoding at that field.
      if (response.getErrCode() == 0)
      {
        response.userId = object.getLong("UserId");
        response.hdVer = object.getInt("HdVer");
        response.smallImage = object.getString("smallImage");
        response.bigImage = object.getString("bigImage");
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
    TpClient.getInstance().onGetUserHdImageResponse((DTGetUserHdImageResponse)this.mRestCallResponse);
  }
}
