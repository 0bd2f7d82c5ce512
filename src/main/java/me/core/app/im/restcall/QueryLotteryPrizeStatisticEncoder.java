/*
 * Builds the lottery prize statistics query. encode takes the parent's base request and names the
 * endpoint and tag. It appends lotteryID and apiVersion from the command given at construction.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class QueryLotteryPrizeStatisticEncoder extends RestCallEncoder {

	public QueryLotteryPrizeStatisticEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(856);
		restCall.setApiName("lottery/queryPrizeStatistic");
		// The command is read through getRestCallCmd and cast only now. A command of another type
		// throws ClassCastException here.
		DTLotteryQueryPrizeStatisticCmd cmd = (DTLotteryQueryPrizeStatisticCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		sb.append("&lotteryID=");
		sb.append(cmd.lotteryID);
		sb.append("&apiVersion=");
		sb.append(cmd.apiVersion);
		restCall.setApiParams(sb.toString());
		return restCall;
	}

	
}
