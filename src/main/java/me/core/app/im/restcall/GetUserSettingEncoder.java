/*
 * Builds the request that reads a user's settings. It takes the parent's base request and names
 * the endpoint and tag. The only parameter is the client user id from the command.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.GetUserSettingCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetUserSettingEncoder extends RestCallEncoder {

	public GetUserSettingEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(654);
		restCall.setApiName("pstn/getUserSetting");
		// The command is read through getRestCallCmd and cast here. A command that is not a
		// GetUserSettingCmd throws ClassCastException at encode time rather than at construction.
		GetUserSettingCmd cmd = (GetUserSettingCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		sb.append("&clientUserId=");
		sb.append(cmd.clinetUserId);
		restCall.setApiParams(sb.toString());
		return restCall;
	}

}
