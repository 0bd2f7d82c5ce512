/*
 * Gives commands with no extra parameters a request built wholly by the parent encoder, changing
 * only its command tag to 1.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BasicRestCallEncoder extends RestCallEncoder {

	public BasicRestCallEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(1);
		return restCall;
	}

}
