/*
 * Encodes the /pstn/share/PayPortoutCredits request with tag 2300. It appends seven fields of the
 * DTPayPortoutCreditsCmd as unescaped parameters and logs the finished string before setting it.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTPayPortoutCreditsCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class PayPortoutCreditsEncoder
  extends RestCallEncoder
{
  public PayPortoutCreditsEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(2300);
    cmd.setApiName("/pstn/share/PayPortoutCredits");
    DTPayPortoutCreditsCmd restCallCmd = (DTPayPortoutCreditsCmd)getRestCallCmd();
    // Each segment opens with &, the same leading-ampersand form that most other encoders in this
    // package use.
    StringBuffer buffer = new StringBuffer();
    buffer.append("&countryCode=");
    buffer.append(restCallCmd.countryCode);
    buffer.append("&areaCode=");
    buffer.append(restCallCmd.areaCode);
    buffer.append("&phoneNumber=");
    buffer.append(restCallCmd.phoneNumber);
    buffer.append("&providerId=");
    buffer.append(restCallCmd.providerId);
    buffer.append("&packageServiceId=");
    buffer.append(restCallCmd.packageServiceId);
    buffer.append("&deviceId=");
    buffer.append(restCallCmd.deviceId);
    buffer.append("&clientversion=");
    buffer.append(restCallCmd.clientversion);
    // The log line carries the exact string passed to setApiParams, including the phone number and
    // device id.
    TZLog.d("PayPortoutCreditsEncoder", "encode, params:" + buffer.toString());
    cmd.setApiParams(buffer.toString());
    return cmd;
  }
}
