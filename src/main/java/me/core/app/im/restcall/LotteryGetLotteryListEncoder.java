/*
 * Encodes the lottery/getLotteryList request with tag 851. It appends the command's appointed
 * time, start day, end day and API version as parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryGetLotteryListCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class LotteryGetLotteryListEncoder
  extends RestCallEncoder
{
  public LotteryGetLotteryListEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(851);
    cmd.setApiName("lottery/getLotteryList");
    DTLotteryGetLotteryListCmd restCallCmd = (DTLotteryGetLotteryListCmd)getRestCallCmd();
    // Values go in unescaped and in this order, for example …&startDay=3&endDay=5&apiVersion=….
    cmd.setApiParams("&appointedTime=" + restCallCmd.appointedTime + "&startDay=" + restCallCmd.startDay + "&endDay=" + restCallCmd.endDay + "&apiVersion=" + restCallCmd.apiVersion);
    return cmd;
  }
}
