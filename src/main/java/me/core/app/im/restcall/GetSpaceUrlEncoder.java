/*
 * Encodes the gwebsvr/getSpaceUrl request with tag 702 on top of the base command, setting its API
 * parameters to an empty string.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetSpaceUrlCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetSpaceUrlEncoder
  extends RestCallEncoder
{
  public GetSpaceUrlEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(702);
    cmd.setApiName("gwebsvr/getSpaceUrl");
    DTGetSpaceUrlCmd restCallCmd = (DTGetSpaceUrlCmd)getRestCallCmd();
    // This call sends no extra parameters
    cmd.setApiParams(new StringBuilder().toString());
    return cmd;
  }
}
