/*
 * Builds the DeleteRelation request with command tag 305 from a DTBlockUserCmd, adding the friend
 * id and version flag to the command returned by super.encode().
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BlockUserEncoder
  extends RestCallEncoder
{
  public BlockUserEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(305);
    cmd.setApiName("DeleteRelation");
    DTBlockUserCmd restCallCmd = (DTBlockUserCmd)getRestCallCmd();
    StringBuffer buffer = new StringBuffer();
    buffer.append("&friendUserId=");
    buffer.append(restCallCmd.friendUserId);
    buffer.append("&newVersionFlg=");
    buffer.append(restCallCmd.newVersionFlg);
    // Only flag value 2 adds the URI-encoded unblock JSON. For example, flag 1 yields just
    // &friendUserId=…&newVersionFlg=1.
    if (restCallCmd.newVersionFlg == 2)
    {
      buffer.append("&json=");
      buffer.append(Uri.encode(restCallCmd.toJsonUnBlockInfo()));
    }
    cmd.setApiParams(buffer.toString());
    return cmd;
  }
}
