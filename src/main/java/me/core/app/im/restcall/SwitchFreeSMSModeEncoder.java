/*
 * Builds the request that switches the free SMS mode. The parent's base request gets its tag and
 * endpoint, and the command's target mode is sent as text in the only parameter.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SwitchFreeSMSModeEncoder extends RestCallEncoder {

	public SwitchFreeSMSModeEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(101);
		restCall.setApiName("pstn/sms/switchMode");
		// The cast happens at encode time. A command that is not a DTChangeFreeSMSModeCmd throws
		// ClassCastException here.
		DTChangeFreeSMSModeCmd cmd = ( DTChangeFreeSMSModeCmd )getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		sb.append("&targetMode=");
		sb.append(String.valueOf(cmd.targetMode));
		restCall.setApiParams(sb.toString());
		return restCall;
	}
}
