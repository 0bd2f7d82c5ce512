/*
 * Decodes the reply to a block or unblock call into a DTBlockUserResponse and passes it to
 * TpClient. The constructor creates the response object. decodeResponseData fills it from the
 * reply JSON, and onRestCallResponse hands that same object on, so decoding must run first for its
 * fields to be set.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTBlockUserResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserDecoder
  extends RestCallDecoder
{
  public BlockUserDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTBlockUserResponse();
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    TZLog.d("BlockUserDecoder", "BlockUserDecoder, decodeResponseData:" + object.toString());
    DTBlockUserResponse response = (DTBlockUserResponse)this.mRestCallResponse;
    try
    {
      // Branches on the error code the response already holds, not on a key in object. A missing
      // key throws JSONException, which is printed, and the fields after it keep their defaults.
      if (response.getErrCode() == 0)
      {
        response.friendUserId = object.getLong("friendUserId");
        response.newVersionFlg = object.getInt("newVersionFlg");
        response.blockListVersion = object.getLong("blockVersionCode");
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
    TpClient.getInstance().onBlockUnBlockUserResponse((DTBlockUserResponse)this.mRestCallResponse);
  }
}
