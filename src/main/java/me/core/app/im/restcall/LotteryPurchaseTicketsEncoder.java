/*
 * Encodes the lottery/purchaseTickets request with tag 850. It appends nine fields of the
 * DTLotteryPurchaseTicketsCmd in a fixed order and logs the command's JSON form before setting the
 * parameters.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTLotteryPurchaseTicketsCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class LotteryPurchaseTicketsEncoder
  extends RestCallEncoder
{
  public LotteryPurchaseTicketsEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(850);
    cmd.setApiName("lottery/purchaseTickets");
    DTLotteryPurchaseTicketsCmd restCallCmd = (DTLotteryPurchaseTicketsCmd)getRestCallCmd();
    StringBuffer buffer = new StringBuffer();
    buffer.append("&ticketsCount=").append(restCallCmd.mTicketsCount);
    buffer.append("&apiVersion=").append(restCallCmd.apiVersion);
    buffer.append("&timezone=").append(restCallCmd.timezone);
    // userLanguage is the only value passed through Uri.encode; the others are appended as their
    // plain string form.
    buffer.append("&userLanguage=").append(Uri.encode(restCallCmd.userLanguage));
    buffer.append("&purchaseType=").append(restCallCmd.purchaseType);
    buffer.append("&couponId=").append(restCallCmd.couponId);
    buffer.append("&couponType=").append(restCallCmd.couponType);
    buffer.append("&supportMaterialPrize=").append(restCallCmd.supportMaterialPrize);
    buffer.append("&activeLotteryTask=").append(restCallCmd.activeLotteryTask);
    // The log shows the command's toJson output, not the parameter string that is actually set on
    // cmd.
    TZLog.d("LotteryPurchaseTicketsEncoder", "LotteryOpt, " + restCallCmd.toJson());
    cmd.setApiParams(buffer.toString());
    return cmd;
  }
}
