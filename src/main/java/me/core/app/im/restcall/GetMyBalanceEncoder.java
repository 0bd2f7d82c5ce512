package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 104: asks for the user's balance and bought calling plans.
 */
public class GetMyBalanceEncoder extends RestCallEncoder {

	public GetMyBalanceEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(104);
		cmd.setApiName("billing/getMyBalance");
		return cmd;
	}
}
