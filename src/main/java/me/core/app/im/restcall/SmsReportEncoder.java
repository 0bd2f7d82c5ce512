/*
 * Encodes the pstn/smsReport request with tag 108 from a DTSMSReportCmd, sending its fromClient
 * value and its records string.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTSMSReportCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SmsReportEncoder
  extends RestCallEncoder
{
  public SmsReportEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(108);
    cmd.setApiName("pstn/smsReport");
    DTSMSReportCmd restCallCmd = (DTSMSReportCmd)getRestCallCmd();
    // Only records is URI-encoded; fromClient is appended in its plain string form.
    cmd.setApiParams("&fromClient=" + restCallCmd.getFromClient() + "&records=" + Uri.encode(restCallCmd.getRecords()));
    return cmd;
  }
}
