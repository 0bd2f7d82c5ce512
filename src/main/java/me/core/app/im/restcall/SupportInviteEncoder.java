package me.core.app.im.restcall;

import me.core.app.im.datatype.DTSupportInviteCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 2510: reports an invite that brought no reward, naming the inviter's id.
 */
public class SupportInviteEncoder extends RestCallEncoder {

	public SupportInviteEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(2510);
		cmd.setApiName("invite/support");
		DTSupportInviteCmd restCallCmd = (DTSupportInviteCmd) getRestCallCmd();
		cmd.setApiParams("&elraniaId=" + restCallCmd.elraniaId
				+ "&userId=" + restCallCmd.userId
				+ "&deviceId=" + restCallCmd.deviceId
				+ "&isFriend=" + restCallCmd.isFriend);
		return cmd;
	}
}
