/*
 * Builds the app wall report request. It takes the base command from super.encode(), then sets
 * command tag 750, the "aw/report" API name and a parameter string built from the
 * DTAppWallReportCmd.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTAppWallReportCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class AppWallReportEncoder extends RestCallEncoder{

	public AppWallReportEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCmd = super.encode();
		restCmd.setCommandTag(750);
		restCmd.setApiName("aw/report");
		// The cast throws ClassCastException if this encoder was built with any other command
		// type.
		DTAppWallReportCmd cmd = (DTAppWallReportCmd)getRestCallCmd();
		// Each pair starts with '&', so the finished string begins with '&'. Only json is
		// URL-encoded; osType, countryCode and gaid go in as they are.
		StringBuffer param = new StringBuffer();
		param.append("&").append("osType").append("=").append(cmd.osType);
		param.append("&").append("countryCode").append("=").append(cmd.countryCode);
		param.append("&").append("gaid").append("=").append(cmd.gaid);		
		param.append("&").append("json").append("=").append(Uri.encode(cmd.json));
		restCmd.setApiParams(param.toString());
		TZLog.d("AppWallReportEncoder", "params: " + param.toString());
		return restCmd;
	}
}
