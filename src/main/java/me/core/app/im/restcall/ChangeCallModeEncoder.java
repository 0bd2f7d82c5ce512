/*
 * Builds the pstn/changeCallMode request with tag 704, sending the user id, device id and target
 * mode from the DTChangeCallModeCmd given to the constructor.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTChangeCallModeCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Change call mode encoder class.
 *
 */

public class ChangeCallModeEncoder extends RestCallEncoder {

	public ChangeCallModeEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(704);
		cmd.setApiName("pstn/changeCallMode");
		// Throws ClassCastException if the constructor was given any other command type.
		DTChangeCallModeCmd changeCallModeCmd = (DTChangeCallModeCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		// The values are appended unencoded, in the order userId, deviceId, targetMode. A null
		// field is written as the text null.
		sb.append("&userId=");
		sb.append(changeCallModeCmd.userId);
		sb.append("&deviceId=");
		sb.append(changeCallModeCmd.deviceId);
		sb.append("&targetMode=");
		sb.append(changeCallModeCmd.targetMode);
		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
