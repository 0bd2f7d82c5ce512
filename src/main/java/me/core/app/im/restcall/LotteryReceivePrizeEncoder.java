/*
 * Builds the lottery/receivePrize request with command tag 854 from a DTLotteryReceivePrizeCmd. It
 * appends lotteryID, status and apiVersion as unescaped query parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryReceivePrizeCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class LotteryReceivePrizeEncoder extends RestCallEncoder
{

	public LotteryReceivePrizeEncoder(DTRestCallBase rcb) {
		super(rcb);
	}
	
	@Override
	public DTCommonRestCallCmd encode()
	{
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(854);
		cmd.setApiName("lottery/receivePrize");
		DTLotteryReceivePrizeCmd restCallCmd = (DTLotteryReceivePrizeCmd) getRestCallCmd();
		
		StringBuffer sb = new StringBuffer();
		
		// Each pair starts with &, so lotteryID 7, status 1 and apiVersion 2 give
		// "&lotteryID=7&status=1&apiVersion=2".
		sb.append("&lotteryID=").append(restCallCmd.lotteryID);
		sb.append("&status=").append(restCallCmd.status);
		sb.append("&apiVersion=").append(restCallCmd.apiVersion);
		
		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
