package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetGwebInfoBusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 105: asks for the ad and config settings sent at login.
 */
public class GetGwebInfoBusEncoder extends RestCallEncoder {

	public GetGwebInfoBusEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(105);
		cmd.setApiName("gwebsvr/getInfoBus");
		DTGetGwebInfoBusCmd restCallCmd = (DTGetGwebInfoBusCmd) getRestCallCmd();
		cmd.setApiParams("&appId=" + restCallCmd.appId
				+ "&storeId=" + restCallCmd.storeId
				+ "&countryCode=" + restCallCmd.countryCode
				+ "&clientVersion=" + restCallCmd.clientVersion
				+ "&isoCC=" + restCallCmd.isoCC
				+ "&adpostion=" + restCallCmd.adpostion);
		return cmd;
	}
}
