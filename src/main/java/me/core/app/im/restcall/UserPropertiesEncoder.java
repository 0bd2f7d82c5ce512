/*
 * Builds the glb/userPropertites request with tag 3204, sending userId, property and type from the
 * DTUserPropertitesCmd passed to the constructor.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUserPropertitesCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * User properties request encoder.
 *
 */
public class UserPropertiesEncoder extends RestCallEncoder {

	/**
	 * The constructor argument, cast once. A different command type fails there with
	 * ClassCastException, before encode is reached.
	 */
	public DTUserPropertitesCmd userPropertiesCmd;
	public UserPropertiesEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
		this.userPropertiesCmd = (DTUserPropertitesCmd) restCallCmd;
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(3204);
        cmd.setApiName("glb/userPropertites");
		StringBuffer sb = new StringBuffer();
		// All three values are appended as they are, with no URL encoding, and the same string is
		// logged and then set as the params.
		sb.append("&userId=");
		sb.append(userPropertiesCmd.userId);
		sb.append("&property=");
		sb.append(userPropertiesCmd.property);
		sb.append("&type=");
		sb.append(userPropertiesCmd.type);
        TZLog.d("UserPropertitesEncoder", "LotteryOpt, UserPropertitesEncoder" + sb.toString());
		cmd.setApiParams(sb.toString());
		return cmd;
	}
}
