/*
 * Encodes the SendLove request with tag 705. It sends the command's toJson output, URL-encoded as
 * UTF-8, as a single json parameter.
 */
package me.core.app.im.restcall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.core.app.im.datatype.DTSendLoveCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SendLoveEncoder
  extends RestCallEncoder
{
  public SendLoveEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(705);
    cmd.setApiName("SendLove");
    DTSendLoveCmd restCallCmd = (DTSendLoveCmd)getRestCallCmd();
    try {
      cmd.setApiParams("&json=" + URLEncoder.encode(restCallCmd.toJson(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run. If it does,
      // the exception is rethrown unchecked instead of being ignored.
      throw new IllegalStateException(e);
    }
    return cmd;
  }
}
