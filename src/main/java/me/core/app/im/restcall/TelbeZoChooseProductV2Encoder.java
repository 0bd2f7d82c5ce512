package me.core.app.im.restcall;

import android.net.Uri;
import me.core.app.im.datatype.DTTelbeZoChooseProductCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 502: reports the top-up product the user chose for a target number.
 */
public class TelbeZoChooseProductV2Encoder extends RestCallEncoder {

	public TelbeZoChooseProductV2Encoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(502);
		cmd.setApiName("transfer/v2/chooseProduct");
		DTTelbeZoChooseProductCmd restCallCmd = (DTTelbeZoChooseProductCmd) getRestCallCmd();
		cmd.setApiParams("&deviceId=" + restCallCmd.deviceId
				+ "&isoCountryCode=" + restCallCmd.isoCountryCode
				+ "&countryCode=" + restCallCmd.countryCode
				+ "&targetNumber=" + restCallCmd.targetNumber
				+ "&productInfo=" + Uri.encode(restCallCmd.productInfo)
				+ "&action=" + restCallCmd.action);
		return cmd;
	}
}
