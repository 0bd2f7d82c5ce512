package me.core.app.im.restcall;

import android.net.Uri;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 202: asks the server to send a password-recovery code to the email or phone in json.
 */
public class RecoverPasswordEncoder extends RestCallEncoder {

	public RecoverPasswordEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(202);
		cmd.setApiName("recoverPassword");
		DTRecoverPasswordCmd restCallCmd = (DTRecoverPasswordCmd) getRestCallCmd();
		cmd.setApiParams("&type=" + restCallCmd.type
				+ "&json=" + Uri.encode(restCallCmd.json)
				+ "&userId=" + restCallCmd.userId
				+ "&noCode=" + restCallCmd.noCode);
		return cmd;
	}
}
