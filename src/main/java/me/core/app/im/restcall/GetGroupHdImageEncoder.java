package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetGroupHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 303: asks for the url of a group's full-size image.
 */
public class GetGroupHdImageEncoder extends RestCallEncoder {

	public GetGroupHdImageEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(303);
		cmd.setApiName("getGroupHdImage");
		DTGetGroupHdImageCmd restCallCmd = (DTGetGroupHdImageCmd) getRestCallCmd();
		cmd.setApiParams("&groupId=" + restCallCmd.groupId);
		return cmd;
	}
}
