package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 3301: asks whether the Facebook like task is complete.
 */
public class ShareFacebookLikeEncoder extends RestCallEncoder {

	public ShareFacebookLikeEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(3301);
		cmd.setApiName("invite/facebookLikeTaskState");
		return cmd;
	}
}
