package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 1024: the automatic offer advance, with the same parameters as the manual one (1025).
 */
public class OfferAdvanceEncoder extends SowOfferAdvanceEncoder {

	public OfferAdvanceEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(1024);
		cmd.setApiName("/SOWAutoAdvance");
		return cmd;
	}
}
