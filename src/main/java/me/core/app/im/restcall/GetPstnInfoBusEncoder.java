package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetPstnInfoBusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 107: asks for the phone-call settings of the network the build runs on.
 */
public class GetPstnInfoBusEncoder extends RestCallEncoder {

	public GetPstnInfoBusEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(107);
		cmd.setApiName("pstn/getInfoBus");
		DTGetPstnInfoBusCmd restCallCmd = (DTGetPstnInfoBusCmd) getRestCallCmd();
		cmd.setApiParams("&networkId=" + restCallCmd.networkId
				+ "&clientVersion=" + restCallCmd.clientVersion);
		return cmd;
	}
}
