package me.core.app.im.restcall;

import me.core.app.im.datatype.DTTelbeZoGetProductListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 501: asks for the top-up products available for a target number.
 */
public class TelbeZoGetProductListV2Encoder extends RestCallEncoder {

	public TelbeZoGetProductListV2Encoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(501);
		cmd.setApiName("transfer/v2/getProductList");
		DTTelbeZoGetProductListCmd restCallCmd = (DTTelbeZoGetProductListCmd) getRestCallCmd();
		cmd.setApiParams("&countryCode=" + restCallCmd.countryCode
				+ "&isoCountryCode=" + restCallCmd.isoCountryCode
				+ "&targetNumber=" + restCallCmd.targetNumber);
		return cmd;
	}
}
