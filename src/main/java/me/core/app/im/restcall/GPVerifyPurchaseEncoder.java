/*
 * Encodes a purchase verification request with tag 4 for the billing/gpiab/verifyPurchaseData API.
 * The command's receipt is sent as a single URI-encoded receipt parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GPVerifyPurchaseEncoder
  extends RestCallEncoder
{
  public GPVerifyPurchaseEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(4);
    cmd.setApiName("billing/gpiab/verifyPurchaseData");
    DTGPVerifyPurchaseDataCmd restCallCmd = (DTGPVerifyPurchaseDataCmd)getRestCallCmd();
    // Uri.encode escapes characters such as & and = that may appear in the receipt.
    cmd.setApiParams("&receipt=" + Uri.encode(restCallCmd.receipt));
    return cmd;
  }
}
