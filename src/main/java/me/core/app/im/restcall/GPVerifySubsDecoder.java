/*
 * Decodes a subscription verification reply that reports status through success, code and msg keys
 * instead of Result and ErrCode. It then forwards the response to UiEventDispatcher under the
 * event type given to the constructor. decodeResposneResult sets the result and error code that
 * decodeResponseData then checks.
 */
package me.core.app.im.restcall;

import me.core.app.im.manager.UiEventDispatcher;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class GPVerifySubsDecoder
  extends RestCallDecoder
{
  /**
   * Event type passed to dispatchEvent; the caller chooses it.
   */
  public int responseType;
  
  public GPVerifySubsDecoder(String s, int i, int responseType)
  {
    super(s, i);
    this.responseType = responseType;
  }
  
  @Override
  public void decodeResponseData(JSONObject object)
  {
    try
    {
      // Nothing from data is stored on the response. The two values are only logged, and optInt
      // and optString default to 0 and empty.
      if ((this.mRestCallResponse.getErrCode() == 0) && (object.has("data")))
      {
        JSONObject data = object.getJSONObject("data");
        TZLog.i("GPVerifySubsDecoder", "orderStatus: " + data.optInt("orderStatus"));
        TZLog.i("GPVerifySubsDecoder", "developerPayload: " + data.optString("developerPayload"));
        return;
      }
    }
    catch (Exception e)
    {
      TZLog.e("GPVerifySubsDecoder", "exception e " + ExceptionUtils.getStackTrace(e));
    }
  }
  
  @Override
  public boolean decodeResposneResult(JSONObject object)
  {
    // A success value of true maps to result 1; a missing or false value maps to 0.
    int result = object.optBoolean("success") ? 1 : 0;
    this.mRestCallResponse.setResult(result);
    if (result == 1)
    {
      this.mRestCallResponse.setErrorCode(0);
      return true;
    }
    // Example: {"success":false} with no code or msg gives error code -1 and reason Unknown.
    int code = object.optInt("code", -1);
    // a failed call never reports error code 0
    int errorCode = code != 0 ? code : -1;
    this.mRestCallResponse.setErrorCode(errorCode);
    String reason = object.optString("msg", "Unknown");
    this.mRestCallResponse.setReason(reason);
    return false;
  }
  
  @Override
  public void onRestCallResponse()
  {
    UiEventDispatcher.getInstance().dispatchEvent(this.responseType, this.mRestCallResponse);
  }
}
