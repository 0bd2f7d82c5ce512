package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 3013: the same parameters as the rate config request, for the invite config.
 */
public class WalletPointInviteConfigEncoder extends WalletPointGetRateConfigEncoder {

	public WalletPointInviteConfigEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(3013);
		cmd.setApiName("/getInviteConfig");
		return cmd;
	}
}
