package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallDeleteCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 604: deletes a conference call.
 */
public class DeleteConferenceCallEncoder extends RestCallEncoder {

	public DeleteConferenceCallEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(604);
		cmd.setApiName("conferenceCall/deleteConference");
		DTConferenceCallDeleteCmd restCallCmd = (DTConferenceCallDeleteCmd) getRestCallCmd();
		cmd.setApiParams("&conferenceId=" + restCallCmd.conferenceId);
		return cmd;
	}
}
