/*
 * Builds the transfer/checkCountry request with command tag 500, sending only the command's
 * isoCountryCode.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTTelbeZoCheckCountryCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class TelbeZoCheckCountryEncoder extends RestCallEncoder {

	public TelbeZoCheckCountryEncoder(DTRestCallBase rcb) {
		super(rcb);

	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(500);
		cmd.setApiName("transfer/checkCountry");
		
		// getRestCallCmd must return a DTTelbeZoCheckCountryCmd, or this cast throws.
		DTTelbeZoCheckCountryCmd restCallBase = (DTTelbeZoCheckCountryCmd) getRestCallCmd();
		StringBuffer sb = new StringBuffer();

		// The country code is appended without escaping, so "US" gives "&isoCountryCode=US".
		sb.append("&isoCountryCode=").append(restCallBase.isoCountryCode);

		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
