/*
 * Builds the check-in request for /billing/user/checkIn/v3 with command tag 1001. It appends time
 * zone, auto flag, mode, lottery, new-user and country code parameters from the
 * DTGetDoDailyCheckinCmd. When mode is 2, it also sends an analytics event through GaTracker
 * before the parameters are set on the command.
 */
package me.core.app.im.restcall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.stats.GaTracker;
import me.core.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.core.app.im.manager.DtAppInfo;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class DailyCheckinEncoder extends RestCallEncoder {

	public DailyCheckinEncoder(DTRestCallBase rcb) { super(rcb); }
	
	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(1001);
		DTGetDoDailyCheckinCmd restCallCmd = (DTGetDoDailyCheckinCmd) getRestCallCmd();
		cmd.setApiName("/billing/user/checkIn/v3");
		StringBuffer sb = new StringBuffer();
		try
		{
			// Only the time zone is URL-encoded. Every Java platform must support UTF-8, so the
			// catch below is not reached in practice.
			sb.append("&tz=").append(URLEncoder.encode(restCallCmd.timeZone, "UTF-8"));
			TZLog.i("Chekin TimeZone ","Chekin TimeZone " + URLEncoder.encode(restCallCmd.timeZone, "UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		sb.append("&auto=").append(restCallCmd.autoFlag);
		sb.append("&mode=").append(restCallCmd.mode);
		sb.append("&lotteryEnable=").append(restCallCmd.lotteryEnable);
		sb.append("&IsNewUser=").append(restCallCmd.isNewUser);
		sb.append("&countryCode=").append(restCallCmd.countryCode);
		TZLog.d("CheckinEncoder", "apiParams:" + sb.toString());
		// Mode 2 also reports an event whose label joins the page index and new-user flag; for
		// example, pageIndex 3 and isNewUser 1 give "time = 3isNewUser = 1".
		if(restCallCmd.mode ==  2){
			GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_apply", "time = " + DtAppInfo.getInstance().pageIndex+"isNewUser = "+restCallCmd.isNewUser, 0L);
		}
		cmd.setApiParams(sb.toString());
		return cmd;
	}
}
