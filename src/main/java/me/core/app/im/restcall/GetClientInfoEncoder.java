package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 1004: asks for the client settings the server keeps for this user.
 */
public class GetClientInfoEncoder extends RestCallEncoder {

	public GetClientInfoEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(1004);
		cmd.setApiName("getClientInfo");
		return cmd;
	}
}
