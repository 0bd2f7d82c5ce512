/*
 * Encodes the glb/completedOffer request with tag 904. The offer JSON held by a
 * DTUploadCompletedOffersCmd is sent as a URI-encoded json parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTUploadCompletedOffersCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class UploadOfferCompleteEncoder
  extends RestCallEncoder
{
  public static String LOG_TAG;
  /**
   * The constructor argument cast to DTUploadCompletedOffersCmd; encode reads jsonData from this
   * field instead of calling getRestCallCmd.
   */
  public DTUploadCompletedOffersCmd uploadCmd;
  
  static
  {
    LOG_TAG = "UploadOfferCompleteHttpEncoder";
  }
  
  public UploadOfferCompleteEncoder(DTRestCallBase base)
  {
    super(base);
    // The cast throws ClassCastException at construction if base is any other command type.
    this.uploadCmd = ((DTUploadCompletedOffersCmd)base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(904);
    cmd.setApiName("glb/completedOffer");
    StringBuffer buffer = new StringBuffer();
    buffer.append("&");
    buffer.append("json=");
    buffer.append(Uri.encode(this.uploadCmd.jsonData));
    TZLog.i(LOG_TAG, "UploadOfferCompleteHttpEncoder Apps json>>" + buffer.toString());
    cmd.setApiParams(buffer.toString());
    return cmd;
  }
}
