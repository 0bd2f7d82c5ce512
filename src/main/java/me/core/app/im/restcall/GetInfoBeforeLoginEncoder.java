/*
 * Builds the getInfoBeforeLogin request, command 3020, whose only parameter is the device id from
 * TpClient.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.GetInfoBeforeLoginCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class GetInfoBeforeLoginEncoder extends RestCallEncoder {
	
	public GetInfoBeforeLoginCmd getInfoBeforeLoginCmd;

	public GetInfoBeforeLoginEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);
		getInfoBeforeLoginCmd = (GetInfoBeforeLoginCmd) dtRestCallCmd;
	}
	
	@Override
	public DTCommonRestCallCmd encode() {

		TZLog.d("GetInfoBeforeLoginEncoder","api encode...");
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(3020);
		// The need-login flag is cleared, and the country code is taken from DTSystemContext
		// instead of from any data on the command.
		base.setbNeedLogin(false);	
		base.setnUserCountryCode(DTSystemContext.getCountryCode());
		base.setApiName("getInfoBeforeLogin");

		StringBuffer sPrams = new StringBuffer();
		// The device id is read at encode time, not when the command was built, and it is appended
		// without percent-encoding.
		sPrams.append("&deviceId=").append(
				TpClient.getInstance().getDeviceId());

		base.setApiParams(sPrams.toString());

		return base;
	}

}
