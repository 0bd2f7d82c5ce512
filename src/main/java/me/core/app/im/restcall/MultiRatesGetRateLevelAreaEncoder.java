package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Encodes the request for the countries with a standard-quality rate under command tag 652.
 */
public class MultiRatesGetRateLevelAreaEncoder extends RestCallEncoder {

	public MultiRatesGetRateLevelAreaEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(652);
		restCall.setApiName("pstn/getRateLevelArea");
		return restCall;
	}
}
