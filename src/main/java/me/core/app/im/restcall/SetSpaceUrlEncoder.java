package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTSetSpaceUrlCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Set space URL encoder.
 *
 */
public class SetSpaceUrlEncoder extends RestCallEncoder {

	public SetSpaceUrlEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(701);
		cmd.setApiName("gwebsvr/setSpaceUrl");
		DTSetSpaceUrlCmd setSpaceUrlCmd = (DTSetSpaceUrlCmd)getRestCallCmd();

		// rootUrl is sent URL-encoded as spaceUrl. A null value becomes the text "null".
		String params = "&spaceUrl=" + Uri.encode(String.valueOf(setSpaceUrlCmd.rootUrl));
		cmd.setApiParams(params);
		return cmd;
	}
}
