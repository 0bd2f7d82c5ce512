/*
 * Encodes a conference-call push request. It starts from the base command, sets tag 608 and the
 * pushToInviter API, and sends the command's JSON string as one URI-encoded json parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCallNotifyPushEncoder
  extends RestCallEncoder
{
  public ConferenceCallNotifyPushEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(608);
    cmd.setApiName("conferenceCall/pushToInviter");
    DTConferenceCallNotifyPushCmd restCallCmd = (DTConferenceCallNotifyPushCmd)getRestCallCmd();
    // Encoding stops any & or = inside the JSON from splitting the parameter.
    cmd.setApiParams("&json=" + Uri.encode(restCallCmd.json));
    return cmd;
  }
}
