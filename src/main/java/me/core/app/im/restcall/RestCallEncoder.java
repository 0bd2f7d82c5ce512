package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Builds the common rest call for one command. Subclasses take the command from getRestCallCmd(),
 * then set the tag, API name and parameters on the cmd this encode() returns.
 */
public class RestCallEncoder {
	private final DTRestCallBase mRestCallCmd;

	public RestCallEncoder(DTRestCallBase restCallCmd) {
		mRestCallCmd = restCallCmd;
	}

	public DTRestCallBase getRestCallCmd() {
		return mRestCallCmd;
	}

	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = new DTCommonRestCallCmd();
		cmd.setCommandCookie(mRestCallCmd.getCommandCookie());
		cmd.setApiParams("");
		return cmd;
	}
}
