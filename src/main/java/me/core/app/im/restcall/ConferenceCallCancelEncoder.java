/*
 * Encodes a conference cancel as command 603, sending the command's conference id and caller
 * country code as query parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTConferenceCallCancelCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCallCancelEncoder extends RestCallEncoder {

	public ConferenceCallCancelEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(603);
		base.setApiName("conferenceCall/cancelConference");

		// The cast happens at encode time, so a command of another type fails here rather than in
		// the constructor.
		DTConferenceCallCancelCmd cmd = (DTConferenceCallCancelCmd) getRestCallCmd();

		StringBuffer params = new StringBuffer();

		params.append("&conferenceId=").append(cmd.conferenceId);
		params.append("&fromCountryCode=").append(cmd.fromCountryCode);

		base.setApiParams(params.toString());

		return base;
	}

}
