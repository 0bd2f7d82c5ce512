/*
 * Builds the lottery/completeAD rest call under tag 852 from a DTLotteryCompleteADCmd. Its six
 * fields become an '&'-separated parameter string, which is logged and then set on the command.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class LotteryCompleteADEncoder extends  RestCallEncoder{

	/**
	 * The same command that was passed to super, cast once in the constructor, so a command of the
	 * wrong type fails at construction rather than in encode.
	 */
	public DTLotteryCompleteADCmd cmd;
	public LotteryCompleteADEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
		cmd = (DTLotteryCompleteADCmd)restCallCmd;
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd commonRestCallCmd = super.encode();
		commonRestCallCmd.setCommandTag(852);
		commonRestCallCmd.setApiName("lottery/completeAD");
		
		// Values are appended as they are, without the URL encoding that GpPurchaseFailedEncoder
		// applies to its payload.
		StringBuffer buffer = new StringBuffer();
		buffer.append("&completeAdType=");
		buffer.append(cmd.completeAdType);
		buffer.append("&downloadAdType=");
		buffer.append(cmd.downloadAdType);
		buffer.append("&sourcer=");
		buffer.append(cmd.sourcer);
		buffer.append("&lotteryID=");
		buffer.append(cmd.lotteryID);
		buffer.append("&apiVersion=");
		buffer.append(cmd.apiVersion);
		buffer.append("&pkgName=");
		buffer.append(cmd.pkgName);
		
		TZLog.i("AppWallActivity", "LotteryCompleteADEncoder json " +  buffer.toString());
		
		commonRestCallCmd.setApiParams(buffer.toString());
		return commonRestCallCmd;
	}
}
