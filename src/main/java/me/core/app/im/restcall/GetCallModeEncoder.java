/*
 * Builds the pstn/getCallMode request with tag 703, sending the user id and device id from the
 * DTGetCallModeCmd given to the constructor.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetCallModeCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Get call mode encoder class.
 *
 */

public class GetCallModeEncoder extends RestCallEncoder {

	public GetCallModeEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(703);
		cmd.setApiName("pstn/getCallMode");
		DTGetCallModeCmd getCallModeCmd = (DTGetCallModeCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		// Both values are appended unencoded, as &userId=…&deviceId=…. A null field is written as
		// the text null.
		sb.append("&userId=");
		sb.append(getCallModeCmd.userId);
		sb.append("&deviceId=");
		sb.append(getCallModeCmd.deviceId);		
		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
