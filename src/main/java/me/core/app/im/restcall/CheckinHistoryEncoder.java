package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 1003: asks for the user's check-in history.
 */
public class CheckinHistoryEncoder extends RestCallEncoder {

	public CheckinHistoryEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(1003);
		cmd.setApiName("/billing/user/checkIn/history");
		return cmd;
	}
}
