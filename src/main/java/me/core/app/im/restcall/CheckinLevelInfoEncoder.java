package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 1002: asks for the check-in levels.
 */
public class CheckinLevelInfoEncoder extends RestCallEncoder {

	public CheckinLevelInfoEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(1002);
		cmd.setApiName("/billing/user/checkIn/levelInfo");
		return cmd;
	}
}
