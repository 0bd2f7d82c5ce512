package me.core.app.im.restcall;

import me.core.app.im.datatype.DTTelbeZoCheckUserEnableCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 506: asks whether top-up is enabled for the user in this country.
 */
public class TelbeZoCheckUserEnableEncoder extends RestCallEncoder {

	public TelbeZoCheckUserEnableEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(506);
		cmd.setApiName("transfer/checkUserEnable");
		DTTelbeZoCheckUserEnableCmd restCallCmd = (DTTelbeZoCheckUserEnableCmd) getRestCallCmd();
		cmd.setApiParams("&countryCode=" + restCallCmd.countryCode);
		return cmd;
	}
}
